/*
 * Keeps one GATT connection to the parking lock for the screens that bind to it. A client calls
 * initBlepara to find the adapter, scans with its own callback, then calls connect. The system's
 * callbacks on mGattCallback turn link changes, finished discovery and notifications into
 * broadcasts, and discovery starts by itself once the link is up. After the services-discovered
 * broadcast a client passes getCharacteristic to setNotifyReceive and sends frames with
 * writeCharacteristic. mBluetoothGatt and mBluetoothDeviceAddress are the state all calls share;
 * close drops the GATT, so the next connect opens a new one.
 */
package com.prirazo.yuepark.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The parking lock's Bluetooth LE link, bound by the lock screens: it scans, connects the lock's
 * GATT, discovers its services, turns on the notifications of SampleGattAttributes.NOTIFY and
 * writes command frames. What happens is broadcast with the actions of
 * CommonUtility.makeGattUpdateIntentFilter; a notification's bytes ride in the extra "content".
 */
public class BluetoothLEService extends Service {
    /**
     * These four action strings must match, character for character, the ones
     * CommonUtility.makeGattUpdateIntentFilter registers, or receivers using that filter hear
     * nothing.
     */
    private static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_RECEICE = "com.example.bluetooth.le.ACTION_DATA_RECEICE";
    /** The client characteristic configuration descriptor that switches notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Parsed once from the lock's attribute string; setNotifyReceive compares each
     * characteristic's UUID against this value.
     */
    private static final UUID UUID_NOTIFY = UUID.fromString(SampleGattAttributes.NOTIFY);

    /**
     * A bound client casts the returned binder to LocalBinder and calls getService to reach this
     * instance and call its methods directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until connect opens a GATT and again after close; the methods below that use it do
     * nothing, or return an empty list, while it is null.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Address given to the last connect that opened a GATT; it stays set after close, but reuse
     * also needs mBluetoothGatt to be non-null.
     */
    private String mBluetoothDeviceAddress;

    public class LocalBinder extends Binder {
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the new state is checked, not the status; on connect the broadcast goes out
            // first and discovery starts right away, so clients wait for the discovered broadcast
            // before looking up characteristics.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED, null);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast at all, so a client waiting for one hears
            // nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The notified bytes become the "content" extra of the data broadcast.
            broadcastUpdate(ACTION_DATA_RECEICE, characteristic.getValue());
        }
    };

    /**
     * Null content, as for the three link events, leaves the intent without the extra.
     */
    private void broadcastUpdate(String action, byte[] content) {
        Intent intent = new Intent(action);
        if (content != null) {
            intent.putExtra("content", content);
        }
        sendBroadcast(intent);
    }

    /** Finds the adapter; false when the phone has no Bluetooth LE. */
    public boolean initBlepara() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager leaves the adapter null, so later scans do nothing and isBleEnable and
        // connect return false.
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean isBleEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void startScan(BluetoothAdapter.LeScanCallback callback) {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(callback);
        }
    }

    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(callback);
        }
    }

    /** Starts connecting; the outcome comes as a broadcast. The last device's GATT is reused. */
    public boolean connect(String address) {
        // Nothing can connect until initBlepara has found an adapter.
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Same device with a GATT still open: reconnect on it instead of opening a second one.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        // autoConnect false asks for a direct connection to this device; the result arrives later
        // in mGattCallback, not here.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        // The address is recorded even if connectGatt returned null; reuse then fails on the null
        // GATT, and the next call opens a new one.
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // The GATT object is kept, so a later connect to the same address reconnects on it;
            // the disconnected state arrives as a broadcast.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            // Clearing the field after close makes the next connect open a fresh GATT, even for
            // the same address.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mBluetoothGatt != null) {
            // The value is stored on the characteristic object before the write is queued; whether
            // the write succeeded is not reported back here.
            characteristic.setValue(value);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public List<BluetoothGattService> getServices() {
        // Before connect or after close an empty list comes back, so getCharacteristic then yields
        // an empty list too.
        return mBluetoothGatt == null ? new ArrayList<BluetoothGattService>() : mBluetoothGatt.getServices();
    }

    /** Every characteristic of every discovered service. */
    public ArrayList<BluetoothGattCharacteristic> getCharacteristic() {
        ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<BluetoothGattCharacteristic>();
        for (BluetoothGattService service : getServices()) {
            characteristics.addAll(service.getCharacteristics());
        }
        return characteristics;
    }

    /** Turns on the notifications of the lock's NOTIFY characteristic among these. */
    public void setNotifyReceive(ArrayList<BluetoothGattCharacteristic> characteristics) {
        if (characteristics != null) {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (UUID_NOTIFY.equals(characteristic.getUuid())) {
                    setCharacteristicNotification(characteristic, true);
                }
            }
        }
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        // The local switch only routes notifications to this client; the lock starts sending once
        // its client config descriptor holds the enable value, written next.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // A characteristic without that descriptor gets only the local switch.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }
}
