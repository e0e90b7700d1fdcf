/*
 * Runs the AMap location client from the service's creation to its destruction, asking for a
 * high-accuracy fix every ten seconds. Each good fix is stored through ParkLatLng.build, then
 * handed to GeoAddr for a reverse lookup whose answer is kept as the address, and ACTION_LOCATED
 * goes out without waiting for that lookup.
 */
package com.prirazo.yuepark.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.prirazo.yuepark.park.ParkLatLng;
import com.prirazo.yuepark.util.GeoAddr;

/**
 * Follows the phone's position while the home screen runs: each fix becomes the shared GPS point
 * (ParkLatLng), its place name the address the map's search box shows (GeoAddr), and the app hears
 * ACTION_LOCATED.
 */
public class LocationService extends Service implements AMapLocationListener {
    private AMapLocationClient mlocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Milliseconds: 10000 is one fix every ten seconds.
        option.setInterval(10000);
        mlocationClient = new AMapLocationClient(this);
        mlocationClient.setLocationListener(this);
        mlocationClient.setLocationOption(option);
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix or any nonzero error code is dropped, so the shared point keeps its last good
        // value.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            return;
        }
        ParkLatLng.build(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        GeoAddr.sharedGeo().search(ParkLatLng.gpsPoint(), new GeoAddr.GeoSearchListener() {
            @Override
            public void onGeoSearchResult(String result) {
                GeoAddr.sharedGeo().setAddress(result);
            }
        });
        // Sent before the address lookup answers, so receivers may see the new point next to the
        // previous address.
        sendBroadcast(new Intent("com.prirazo.yuepark.ACTION_LOCATED"));
    }

    @Override
    public void onDestroy() {
        // Updates stop first, then the client is released.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but gives a binding client no binder.
        return null;
    }
}
