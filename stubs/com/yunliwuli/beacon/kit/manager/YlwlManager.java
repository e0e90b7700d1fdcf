// Stand-in for the yunliwuli beacon kit's YlwlManager: scans with Android's Bluetooth LE scan and reports
// the iBeacons heard (by minor) with their signal strength.
package com.yunliwuli.beacon.kit.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.yunliwuli.beacon.kit.data.BluetoothDeviceAndRssi;

import java.util.ArrayList;
import java.util.List;

public class YlwlManager {
    private final BluetoothAdapter adapter;
    private YlwlManagerListener listener;
    private final List<String> addresses = new ArrayList<>();
    private final ArrayList<BluetoothDeviceAndRssi> beacons = new ArrayList<>();

    private final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String minor = minorOf(scanRecord);
            if (minor != null) {
                heard(device.getAddress(), new BluetoothDeviceAndRssi(minor, rssi));
            }
        }
    };

    private YlwlManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    /** Each screen gets its own manager, with its own listener and scan. */
    public static YlwlManager getInstance(Context context) {
        return new YlwlManager(context);
    }

    public void setYlwlManagerListener(YlwlManagerListener listener) {
        this.listener = listener;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void scanLeDevice(boolean enable) {
        if (adapter == null) {
            return;
        }
        try {
            if (enable) {
                addresses.clear();
                beacons.clear();
                adapter.startLeScan(callback);
            } else {
                adapter.stopLeScan(callback);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** The minor of an iBeacon advertisement (4C 00 02 15, UUID, major, minor, tx power), as hex. */
    static String minorOf(byte[] record) {
        for (int i = 0; record != null && i + 25 <= record.length; i++) {
            if (record[i] == 0x4C && record[i + 1] == 0x00 && record[i + 2] == 0x02 && record[i + 3] == 0x15) {
                return String.format("%04x", ((record[i + 22] & 0xff) << 8) | (record[i + 23] & 0xff));
            }
        }
        return null;
    }

    private void heard(String address, BluetoothDeviceAndRssi beacon) {
        int index = addresses.indexOf(address);
        if (index < 0) {
            addresses.add(address);
            beacons.add(beacon);
        } else {
            beacons.set(index, beacon);
        }
        if (listener != null) {
            if (index < 0) {
                listener.onNewBeacon(beacon);
            } else {
                listener.onNewBeaconDataChang(beacon);
            }
            listener.onUpdateBeacon(beacons);
        }
    }
}
