/*
 * Manages parking navigation around Bluetooth LE beacon scanning. A lazily created shared instance
 * keeps the context it was first given and a list for scanned devices. A listener can be
 * registered through the nested interface, which declares callbacks for the whole list, a newly
 * found beacon and a changed beacon. The LE scan callback receives each advertisement with its
 * device and signal strength.
 */
package com.prirazo.yuepark.nav;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @说明 停车导航管理类
 * 
 */
public class ParkNavManage {
	private static ParkNavManage single = null;

	private List<BluetoothDeviceAndrssi> deviceList = new ArrayList<BluetoothDeviceAndrssi>();
	private ParknavManagerListener listener;
	private Context context;

	/**
	 * Creates the shared instance on the first call and binds it to the context passed then. Later
	 * calls return that same instance and ignore their context argument.
	 */
	public ParkNavManage getinstance(Context mcontext) {
		if (single == null) {
			single = new ParkNavManage();
			single.context = mcontext;
			single.deviceList = new ArrayList<BluetoothDeviceAndrssi>();
		}
		return single;
	}

	/**
	 * Returns false when the device has no Bluetooth adapter, because getDefaultAdapter yields
	 * null then, and also when the adapter is switched off.
	 */
	public boolean isBluetoothEnabled() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public void setParkManagerListener(ParknavManagerListener lis){
		this.listener = lis;
	}

	public interface ParknavManagerListener {
		/**
		 * 返回Ibeacon数据管理列表
		 * 
		 * @param devicelist
		 */
		public void onUpdateBeacon(ArrayList<BluetoothDeviceAndrssi> devicelist);
		/**
		 * 返回发现的新的设备
		 * 
		 * @param newbeacom
		 */
		public void onNewBeacon(BluetoothDeviceAndrssi newbeacom);
		/**
		 * 返回发现的设备数据发生改变
		 * 
		 * @param beaconMsg
		 */

		public void onNewBeaconDataChang(BluetoothDeviceAndrssi beaconMsg);

	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Logs the time in milliseconds, the device name and the RSSI for each advertisement.
			// Because of string concatenation, a device that advertises no name prints as null
			// here.
			Log.i("BLETEST:", System.currentTimeMillis() + device.getName()+"rssi:"+rssi);
			
		}
	};

}
