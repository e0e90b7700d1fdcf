/*
 * A mutable record of one beacon's signal readings, with no serialization mapping; callers set and
 * read its public fields directly.
 */
package com.prirazo.yuepark.data;

public class BeaconInfo {
	public String minor;
	public int rssi;
    public float curavegRssi;
	public float lastavegRssi;
	public float beforeavegRssi;
	public int count;
}
