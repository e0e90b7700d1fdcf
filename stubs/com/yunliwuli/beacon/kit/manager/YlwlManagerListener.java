// Stand-in for the yunliwuli beacon kit's YlwlManagerListener.
package com.yunliwuli.beacon.kit.manager;

import com.yunliwuli.beacon.kit.data.BluetoothDeviceAndRssi;

import java.util.ArrayList;

public interface YlwlManagerListener {
    /**
     * The kit's own list, kept up to date as the scan goes on: every beacon heard since the scan
     * started, each with its latest signal.
     */
    void onUpdateBeacon(ArrayList<BluetoothDeviceAndRssi> beacons);

    void onNewBeacon(BluetoothDeviceAndRssi beacon);

    void onNewBeaconDataChang(BluetoothDeviceAndRssi beacon);
}
