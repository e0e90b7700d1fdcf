/*
 * Tests the map screen set up by ParkTestBase. openMap shows the parks around HERE, markers and
 * marker find them by name, icon gives a marker's count view, and tap and tapAt stand in for the
 * user's taps. One test follows a marker to the details panel and on to RouteActivity. The other
 * moves the camera so three parks load, then checks that only the last tapped marker uses the
 * large icon.
 */
package com.prirazo.yuepark.park;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;
import com.prirazo.yuepark.R;

import org.junit.Test;

/** The map of parks, and the route from its details panel. */
public class MapActivityTest extends ParkTestBase {

    @Test
    public void mapShowsTheParksAroundThePositionAndTheTappedOnesDetails() throws Exception {
        openMap();
        assertEquals("深圳", text(map, R.id.map_seach_txt));
        assertCentredOn(HERE);
        assertEquals(1, markers().size());
        // The marker's text is the park's free-berth count, the same 3 the panel shows as
        // remaining.
        assertEquals("3", icon(marker("科技园停车场")).getText().toString());

        tap(marker("科技园停车场"));
        // The tap swaps the marker to the large layout, which is told apart by the id of its count
        // view.
        assertEquals(R.id.markerlarge_carnum, icon(marker("科技园停车场")).getId());
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_parkinfo_view).getVisibility());
        assertEquals("科技园停车场", text(map, R.id.map_park_parkname));
        assertEquals("距离:13m", text(map, R.id.map_park_distance));
        assertEquals("3", text(map, R.id.map_park_remain));
        assertEquals("收费规则:首小时5元，之后每小时2元", text(map, R.id.map_park_price));
        assertEquals("南山区科技园南区高新南一道", text(map, R.id.map_park_address));

        map.findViewById(R.id.map_park_nav).performClick();
        RouteActivity route = next(map, RouteActivity.class);
        assertEquals("科技园停车场", text(route, R.id.route_parkname));
        assertEquals("距离:13m", text(route, R.id.route_distance));

        // A tap on an empty point of the map hides the details panel again.
        tapAt(new android.graphics.Point(5, 5));
        assertEquals(View.GONE, map.findViewById(R.id.map_parkinfo_view).getVisibility());
    }

    @Test
    public void movedCameraReloadsTheParksAndOnlyTheTappedMarkerIsLarge() throws Exception {
        openMap();
        Thread.sleep(1600); // a camera stop within 1.5 s of the last load is dropped
        // Zooming to 15 stops the camera and starts the reload that brings in three parks.
        mapView().getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
        waitFor(() -> markers().size() == 3);
        assertEquals("0", icon(marker("阳光小区")).getText().toString());

        tap(marker("海岸城停车场"));
        assertEquals("海岸城停车场", text(map, R.id.map_park_parkname));
        assertEquals(R.id.markerlarge_carnum, icon(marker("海岸城停车场")).getId());
        tap(marker("科技园停车场"));
        assertEquals("科技园停车场", text(map, R.id.map_park_parkname));
        assertEquals(R.id.markerlarge_carnum, icon(marker("科技园停车场")).getId());
        // The earlier marker goes back to the small layout and keeps its count of 2.
        assertEquals(R.id.markersmall_carnum, icon(marker("海岸城停车场")).getId());
        assertEquals("2", icon(marker("海岸城停车场")).getText().toString());
    }
}
