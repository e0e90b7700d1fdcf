// Stand-in for the AMap search SDK's GeocodeSearch: names a point through Android's Geocoder, off the
// main thread, and answers on the main thread (rcode 1000 found, 1800 not found or failed).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    static final int OK = 1000, FAILED = 1800;
    private final Geocoder geocoder;
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                try {
                    // Only the query's point is used. The radius and coordinate type, which AMap's
                    // search applies, are ignored.
                    List<Address> found = geocoder.getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        String city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
                        // This yields a postal or country code, not the city code that AMap
                        // returns.
                        String code = a.getPostalCode() != null ? a.getPostalCode() : a.getCountryCode();
                        result = new RegeocodeResult(new RegeocodeAddress(city == null ? "" : city, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final RegeocodeResult answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, answer != null ? OK : FAILED);
                        }
                    }
                });
            }
        }).start();
    }
}
