// Stand-in for the AMap SDK's AMapLocationClient: reports the fixes of Android's LocationManager
// (GPS, network and fused providers) to its listener, the last known one first.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMapLocationClient {
    /** The error code a client reports when it may not use the device's location. */
    static final int NO_PERMISSION = 12;
    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        List<String> providers = new ArrayList<>(manager.getAllProviders());
        providers.retainAll(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"));
        try {
            Location last = null;
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
            if (last != null) {
                report(new AMapLocation(last));
            }
            for (String provider : providers) {
                // Only the option's interval reaches the providers. Its mode is ignored here,
                // whereas AMap's client chooses GPS, network or both by mode.
                manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            report(new AMapLocation(LocationManager.GPS_PROVIDER, NO_PERMISSION));
        }
    }

    public void stopLocation() {
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
