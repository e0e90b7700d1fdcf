/*
 * Mutable record pairing a scanned Bluetooth device with its RSSI, name and minor.
 */
package com.prirazo.yuepark.nav;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceAndrssi {
	public BluetoothDevice bluetoothdevice;
	public int rssi;
	public String name;
	public String minor = "0";
}
