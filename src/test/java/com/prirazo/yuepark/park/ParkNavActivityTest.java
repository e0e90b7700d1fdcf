/*
 * Indoor navigation is driven by feeding fake iBeacon sightings into every registered Bluetooth LE
 * scan callback and then watching the car icons placed over the park map. Each test first books a
 * berth in park 1 through the server and opens navigation from the current order, which sets the
 * nav field that icon() reads. The walking tests interleave real sleeps with idling the main
 * looper, so time-based smoothing in the app sees real elapsed time while its posted work still
 * runs. Some tests edit the server's stored park map by reflection before navigating, so the
 * change must come before navigate().
 */
package com.prirazo.yuepark.park;

import static com.prirazo.yuepark.park.Park.callAsUser;
import static com.prirazo.yuepark.park.Park.dialog;
import static com.prirazo.yuepark.park.Park.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.http.HttpUrl;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Indoor navigation by the park's beacons, from the current order's "navigate". */
public class ParkNavActivityTest extends ServerTestBase {
    private ParkNavActivity nav;

    @Before
    public void bluetoothOn() {
        // Beacon scanning only starts on an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Picasso is one per process: a fresh one, not one still fetching for an earlier test.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    /** Books a berth in park 1 and navigates to it from the current order. */
    private void navigate() throws Exception {
        // The booking is made straight against the server, so the current order already exists
        // when the order screen opens.
        callAsUser(HttpUrl.ParkApply_Url, "parkcode=1");
        CurrentOrderActivity order = Park.currentOrder();
        order.findViewById(R.id.apporder_nav).performClick();
        nav = next(order, ParkNavActivity.class);
    }

    /** The image on the map showing that drawable, if any. */
    private ImageView icon(int drawable) {
        // Beacon markers and car icons are all ImageView children of this one view, so looking
        // them up by drawable resource is the only way to find them.
        ViewGroup map = nav.findViewById(R.id.parknav_navview);
        for (int i = 0; i < map.getChildCount(); i++) {
            ImageView v = (ImageView) map.getChildAt(i);
            // Children without a drawable are skipped, because asking the shadow about a null
            // drawable would throw.
            if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == drawable) {
                return v;
            }
        }
        return null;
    }

    /** The scan hears the iBeacon of that minor with that signal strength. */
    private static void hear(int minor, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, (byte) minor, -59};
        // The callbacks are copied first, so a callback that stops or restarts scanning while it
        // is handling the sighting does not change the list being walked.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Each minor gets its own device address (minor 2 gives 00:00:00:00:00:02), so the app
            // sees three separate beacons.
            scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:00:0" + minor), rssi, record);
        }
    }

    @Test
    public void walkingTheRouteMovesTheCarUntilArrival() throws Exception {
        navigate();
        ImageView map = nav.findViewById(R.id.parknav_mapview);
        // Walking only makes sense once the beacon markers and the map image are in place, since
        // the car is positioned relative to them.
        settle(() -> icon(R.drawable.icon_beacon) != null && map.getDrawable() != null);

        // Walk from point 1 past 2 to 3 in 6 s; each beacon is the stronger the nearer.
        long start = System.currentTimeMillis();
        // The car's first top edge is kept as the baseline, with -1 meaning it has not yet been
        // seen.
        int top = -1;
        boolean moved = false, turned = false;
        // The walk ends when the arrival prompt dialog appears, and not after a fixed time.
        while (ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promat_content) == null) {
            // The position along the route is measured in beacon spacings, one every 3 s, so at
            // runs from 0 at point 1 to 2 at point 3.
            double at = (System.currentTimeMillis() - start) / 3000.0;
            // A bound of 3 gives the walk 9 s, 3 s more than it needs.
            assertTrue("no arrival", at < 3);
            for (int minor = 1; minor <= 3; minor++) {
                // The signal falls 40 dBm per spacing and is floored at -100. At at=0 the beacons
                // read -50, -90 and -100 (clamped from -130); at at=1 they read -90, -50 and -90.
                hear(minor, (int) Math.max(-100, -50 - 40 * Math.abs(at - (minor - 1))));
            }
            // The real sleep lets wall-clock time advance between sightings, and idling afterwards
            // runs what the app posted to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView car = icon(R.drawable.icon_navcar_port);
            if (car != null) {
                top = top < 0 ? car.getTop() : top;
                // A smaller top means the car is higher on screen, which is the direction of
                // travel from point 1.
                moved |= car.getTop() < top;
            }
            // A landscape car icon appearing at any moment counts as the turn at point 2.
            turned |= icon(R.drawable.icon_navcar_land) != null;
        }
        assertTrue("moved up from point 1, turned at point 2", moved && turned);
        assertEquals("您已成功到达预约区域！", dialog(R.id.dialog_promat_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promat_sure).performClick();
        // Confirming the arrival hands the booked berth's lock password and berth number to the
        // scan-to-park screen.
        Intent park = shadowOf(nav).getNextStartedActivity();
        assertEquals(SweepParkActivity.class.getName(), park.getComponent().getClassName());
        assertEquals("20170001", park.getStringExtra("parkPwd"));
        assertEquals("A-001", park.getStringExtra("berthno"));
    }

    @Test
    public void locationButtonSwitchesToTheOutdoorRoute() throws Exception {
        navigate();
        // The location button shows only after loading finishes, so clicking it earlier would do
        // nothing.
        settle(() -> nav.findViewById(R.id.parknav_location).isShown());
        nav.findViewById(R.id.parknav_location).performClick();
        assertEquals("是否切换到室外导航？", dialog(R.id.dialog_pay_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_sure).performClick();
        Intent route = shadowOf(nav).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("科技园停车场", route.getStringExtra("endaddr"));
        // The outdoor route gets the park's own coordinates as its end point.
        assertEquals(22.540503, route.getDoubleExtra("endlatitude", 0), 1e-9);
    }

    @Test
    public void beaconHeardBeforeTheMapLoadedPlacesTheCarOnceItHas() throws Exception {
        navigate();
        settle(() -> nav.findViewById(R.id.parknav_location).isShown());
        // This sighting arrives before the beacon markers exist, and the car must not be lost
        // because of it.
        hear(1, -50);
        settle(() -> icon(R.drawable.icon_beacon) != null);
        // A second sighting after the markers load is needed before the portrait car icon shows at
        // point 1.
        hear(1, -50);
        assertTrue("car at point 1", icon(R.drawable.icon_navcar_port) != null);
    }

    @Test
    public void mapImageThatFailsToLoadShowsTheNetworkMessage() throws Exception {
        // The server's stored map for park 0 now names an image the server cannot serve, so the
        // map download fails.
        ReflectionHelpers.setField(ReflectionHelpers.getField(store("parks", 0), "map"), "image", "missing.png");
        navigate();
        waitFor(() -> "您的网络好像不给力！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void carMovesUpAndLeftAlongADiagonal() throws Exception {
        // Point 1 lies right of and below point 2, so the way from 1 to 2 runs up and to the left.
        Object map = ReflectionHelpers.getField(store("parks", 0), "map");
        // Only point 0's x coordinate is moved, so the segment to point 1 changes from vertical to
        // diagonal.
        ReflectionHelpers.setField(((List<?>) ReflectionHelpers.getField(map, "point")).get(0), "pointX", "0.60");
        navigate();
        settle(() -> icon(R.drawable.icon_beacon) != null);
        hear(1, -50);
        // On a diagonal segment the car uses the plain car drawable, neither the portrait nor the
        // landscape one.
        ImageView car = icon(R.drawable.icon_navcar);
        // The layout must run before the starting left and top edges are read.
        shadowOf(Looper.getMainLooper()).idle();
        int left = car.getLeft(), top = car.getTop();
        // Walking away from point 1, its beacon weakens by 10 dBm a second.
        long start = System.currentTimeMillis();
        // The loop runs until the car's left edge decreases, meaning the car has moved left.
        while (car.getLeft() >= left) {
            double at = (System.currentTimeMillis() - start) / 1000.0;
            assertTrue("the car never moved", at < 5);
            // The signal starts at -55 and weakens by 10 each second: -65 after 1 s, -75 after 2
            // s.
            hear(1, (int) (-55 - 10 * at));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moving left along this segment must also move the car up.
        assertTrue("moved up", car.getTop() < top);
    }
}
