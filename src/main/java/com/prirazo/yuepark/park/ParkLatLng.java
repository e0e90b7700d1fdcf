/*
 * Wraps a latitude and longitude pair and keeps a shared current GPS point, which starts at (0,
 * 0). Only build(double, double) replaces that shared point, and the two copying builds leave it
 * alone. latLng() creates the map LatLng lazily and reuses it.
 */
package com.prirazo.yuepark.park;

import com.amap.api.maps.model.LatLng;

/**
 * 扩展坐标类型
 *
 */
public class ParkLatLng {

	/** gps当前地点 */
	private static ParkLatLng _gpsPoint = build(0, 0);
	/** latLng坐标 */
	LatLng _latLng;
	/** 纬度 */
	public final double latitude;

	/** 经度 */
	public final double longitude;

	/**
	 * 创建坐标，并设为gps当前地点
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	public static ParkLatLng build(double latitude, double longitude) {
		_gpsPoint = new ParkLatLng(latitude, longitude);
		return _gpsPoint;
	}
	
	/**
	 * 复制坐标
	 * @param latLng 原坐标
	 */
	public static ParkLatLng build(ParkLatLng latLng) {
		return new ParkLatLng(latLng.latitude, latLng.longitude);
	}

	public static ParkLatLng build(LatLng latLng) {
		return new ParkLatLng(latLng.latitude, latLng.longitude);
	}

	protected ParkLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/** gps当前地点*/
	public static ParkLatLng gpsPoint() {
		return _gpsPoint;
	}

	/** 转换成LatLng */
	public LatLng latLng() {
		// The coordinates are final, so the cached LatLng always matches them.
		if (_latLng == null) {
			_latLng = new LatLng(this.latitude, this.longitude);
		}
		return _latLng;
	}
}
