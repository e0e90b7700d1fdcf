/*
 * Common setup for the booking screens. Before each test it signs in, clears static state that
 * would otherwise carry over between tests in the same process, grants location permission,
 * reports a fix at HERE and makes the geocoder answer Shenzhen. openMap then brings up home, runs
 * the location service by hand until an address is known, and opens the map from the address text,
 * waiting until the map has placed markers. The remaining helpers reach into the map and its
 * markers by reflection and read text views from activities, dialogs and rows.
 */
package com.prirazo.yuepark.park;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ParkInfo;
import com.prirazo.yuepark.service.LocationService;
import com.prirazo.yuepark.util.GeoAddr;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The booking screens' start: the home screen, a position near park 1 (科技园停车场), and the map opened from home. */
abstract class ParkTestBase extends ServerTestBase {
    /**
     * Close to park 1, which the list reports at 13 m.
     */
    static final LatLng HERE = new LatLng(22.5406, 113.9346);
    /**
     * Park 2's position, where the map must centre when this park is picked from search.
     */
    static final LatLng PARK2 = new LatLng(22.535200, 113.938100);
    MainActivity main;
    MapActivity map;

    @Before
    public void resetAndLocate() {
        signIn();
        // These statics outlive an activity, so a park or plate chosen in an earlier test would
        // otherwise reappear.
        MainActivity.resParking = null;
        MainActivity.resCarno = null;
        BaseActivity.seach_history = new ArrayList<>();
        // With no address, openMap's wait cannot pass until the service has resolved the new fix.
        GeoAddr.sharedGeo().setAddress(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locate(HERE);
        Address city = new Address(Locale.CHINA);
        city.setLocality("深圳市");
        // The geocoder is reached through GeoAddr's private fields, so any reverse lookup returns
        // a single address whose locality is Shenzhen.
        shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(GeoAddr.sharedGeo(), "_geocoderSearch"), "geocoder"))
                .setFromLocation(Collections.singletonList(city));
    }

    /** The position the phone reports. */
    static void locate(LatLng at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        // The fix is stamped with the current time rather than left at zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Home, its location service as the system starts it, then the map from the location text. */
    void openMap() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records started services, so the service is built from main's recorded
        // intent and created here.
        Robolectric.buildService(LocationService.class, shadowOf(main).getNextStartedService()).create();
        waitFor(() -> GeoAddr.sharedGeo().getAddress().length() > 0);
        main.findViewById(R.id.main_address).performClick();
        map = next(main, MapActivity.class);
        // Markers show that the map's park query has come back, which the tests need before
        // tapping or reading them.
        waitFor(() -> markers().size() > 0);
    }

    List<Marker> markers() {
        // The map's own marker list is read directly, since the map library does not expose the
        // markers it holds.
        return ReflectionHelpers.getField(map, "markers");
    }

    Marker marker(String name) {
        for (Marker m : markers()) {
            // Markers carry their ParkInfo as their object, which is how a name leads to a marker.
            if (((ParkInfo) m.getObject()).Prakingname.equals(name)) {
                return m;
            }
        }
        // A missing name fails the test here, instead of causing a null pointer later.
        throw new AssertionError("no marker " + name);
    }

    /** The count label of a marker's icon; its id tells the large icon from the small one. */
    static TextView icon(Marker m) {
        // The marker's icon keeps the view it was drawn from, and its first child is the count
        // label.
        View v = ReflectionHelpers.getField(ReflectionHelpers.getField(m, "icon"), "view");
        return (TextView) ((ViewGroup) v).getChildAt(0);
    }

    MapView mapView() {
        return map.findViewById(R.id.mapview);
    }

    /** A finger lifted at a point of the map view. */
    void tapAt(Point p) {
        long t = SystemClock.uptimeMillis();
        // Only a lift event is sent, with its down time equal to its event time, and it goes
        // through the map view's normal touch dispatch.
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    void tap(Marker m) {
        // A marker is tapped at the screen point the map's projection gives for its position.
        tapAt(mapView().getMap().getProjection().toScreenLocation(m.getPosition()));
    }

    /** The screen centre, where the camera stands. */
    void assertCentredOn(LatLng at) {
        Point p = mapView().getMap().getProjection().toScreenLocation(at);
        // Integer division gives the centre: a 480 by 800 view has its centre at 240,400, and the
        // point must match exactly.
        assertEquals(new Point(mapView().getWidth() / 2, mapView().getHeight() / 2), p);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
