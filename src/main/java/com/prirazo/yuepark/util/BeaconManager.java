/*
 * Accumulates signal-strength readings per beacon minor value and keeps its three most recent
 * per-window averages. storagebeacon adds readings to the current window, setcuravegRssi closes
 * the window and shifts the averages, and getLastAvegValue reads one of them back.
 */
package com.prirazo.yuepark.util;

import com.prirazo.yuepark.data.BeaconInfo;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
	
	/**
	 * Entries are unique by minor; lookups scan the list linearly.
	 */
	public List<BeaconInfo>beaconInfos = new ArrayList<BeaconInfo>();
	public BeaconManager(){
		
	}
	
	/**
	 * A known minor adds to its running sum and count; an unknown one starts a new entry with
	 * count 1. For example, readings -60 and -70 leave rssi -130 and count 2.
	 */
	public void storagebeacon(String minor,int rssi){
		hasBeacon = false;
		for(BeaconInfo info:beaconInfos){
			if(info.minor.equals(minor)){
				hasBeacon = true;
				info.rssi+=rssi;
				info.count++;
				break;
			}
		}
		if(!hasBeacon){
			BeaconInfo newInfo = new BeaconInfo();
			newInfo.minor = minor;
			newInfo.rssi = rssi;
			newInfo.count = 1;
			beaconInfos.add(newInfo);
		}
	}
	
	/**
	 * Shifts the history so that current becomes previous and previous becomes oldest, then resets
	 * the sums for the next window. With rssi -130 and count 2 the new current average is -65.0.
	 * An entry with no readings keeps its old current value, though it still shifts.
	 */
	public void setcuravegRssi(){
		for(BeaconInfo info:beaconInfos){
			info.lastavegRssi = info.beforeavegRssi;
			info.beforeavegRssi = info.curavegRssi;
			if(info.count != 0)
				info.curavegRssi = (float)(info.rssi*1.0/info.count);
			info.rssi = 0;
			info.count = 0;
		}
	}
	
	/**
	 * A lastcount of 0 reads the current average, 1 the previous and 2 the oldest. Any other
	 * lastcount, or an unknown minor, returns 0.0f.
	 */
	public float getLastAvegValue(String minor,int lastcount){
		float result = 0.0f;
		for (BeaconInfo info:beaconInfos) {
			if (info.minor.equals(minor)) {
				if(lastcount == 0){
					result = info.curavegRssi;
					break;
				}else if(lastcount == 1){
					result = info.beforeavegRssi;
					break;
				}else if(lastcount == 2){
					result = info.lastavegRssi;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Scratch flag used only inside storagebeacon, which resets it on every call.
	 */
	private Boolean hasBeacon = false;
}
