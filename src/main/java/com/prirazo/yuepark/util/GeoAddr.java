/*
 * Reverse-geocodes a coordinate into a city name and city code through the AMap search service,
 * held in one shared instance. buildGeo creates it once from a Context, and sharedGeo returns null
 * until then. search hands the query off asynchronously, and onRegeocodeSearched stores the city,
 * strips its trailing 市, and passes the name to the listener given in the latest search.
 */
package com.prirazo.yuepark.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.prirazo.yuepark.park.ParkLatLng;

public class GeoAddr implements GeocodeSearch.OnGeocodeSearchListener {
	static GeoAddr gGeoAddr = null;
	private String mCityName;
	private String maddress;
	private String mCityCode;
	GeocodeSearch _geocoderSearch;
	GeoSearchListener listener;
	static final String TAG = GeoAddr.class.getSimpleName();
	/**
	 * The search radius used by every query; changing it affects all later searches.
	 */
	public static int radius = 30;
	public static void buildGeo(Context context) {
		if (gGeoAddr == null) {
			gGeoAddr = new GeoAddr(context);
		}
	}
	
	public static GeoAddr sharedGeo() {
		return gGeoAddr;
	}
	
	/**
	 * Strips a trailing 市 on read, for example turning 上海市 into 上海, and saves the shortened value.
	 */
	public String cityName() {
		if (mCityName == null) {
			return mCityName;
		}
		
		if (mCityName.endsWith("市")) {
			mCityName = mCityName.substring(0, mCityName.length() - 1); //去掉市
		}
		
		return mCityName;
	}
	
	public void setCityName(String city){
		mCityName = city;
	}
	
	public String getAddress(){
		// Returns an empty string, never null, when no address has been set.
		return maddress == null ? "" : maddress;
	}
	
	public void setAddress(String address){
		maddress = address;
	}
	
	public String cityCode() {
		return mCityCode;
	}
	
	public interface GeoSearchListener {
		void onGeoSearchResult(String result);
	}
	
	public GeoAddr(Context context) {
		this._geocoderSearch = new GeocodeSearch(context);
		this._geocoderSearch.setOnGeocodeSearchListener(this);
	}
	
	/**
	 * Only one listener is kept, so a second search before the first returns replaces the listener
	 * for both results.
	 */
	public void search(ParkLatLng latLng, GeoSearchListener listener) {
		this.listener = listener;
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude,
		                                                latLng.longitude), radius, GeocodeSearch.AMAP);
		
		this._geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
		// Only rcode 1000 with a non-null result is handled; every other outcome is logged and the
		// listener is not called.
		if (rcode == 1000 && result != null) {
			RegeocodeAddress address = result.getRegeocodeAddress();
			if (address != null) {
				mCityName = address.getCity();
				mCityCode = address.getCityCode();
				if (mCityName.endsWith("市")) {
					mCityName = mCityName.substring(0, mCityName.length() - 1);
					
				}
				listener.onGeoSearchResult(mCityName);
			}
		} else {
			Log.e(TAG, "onRegeocodeSearched failed");
		}
	}
}
