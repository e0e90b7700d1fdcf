// Stand-in for the yunliwuli beacon kit's YlwlManagerListener.
package com.yunliwuli.beacon.kit.manager;

import com.yunliwuli.beacon.kit.data.BluetoothDeviceAndRssi;

import java.util.ArrayList;

public interface YlwlManagerListener {
    /** Every beacon heard since the scan started, each with its latest signal. */
    void onUpdateBeacon(ArrayList<BluetoothDeviceAndRssi> beacons);

    void onNewBeacon(BluetoothDeviceAndRssi beacon);

    void onNewBeaconDataChang(BluetoothDeviceAndRssi beacon);
}
