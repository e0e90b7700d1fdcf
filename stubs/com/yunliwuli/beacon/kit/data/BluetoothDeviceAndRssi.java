// Stand-in for the yunliwuli beacon kit's BluetoothDeviceAndRssi: one iBeacon heard, its minor as hex
// text and its signal strength.
package com.yunliwuli.beacon.kit.data;

public class BluetoothDeviceAndRssi {
    private final String minor;
    private final int rssi;

    public BluetoothDeviceAndRssi(String minor, int rssi) {
        this.minor = minor;
        this.rssi = rssi;
    }

    public String getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }
}
