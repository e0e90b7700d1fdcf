/*
 * The outdoor route screen shows the park name from its extras and the distance from the start
 * position, and it frames both ends within the map.
 */
package com.prirazo.yuepark.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.prirazo.yuepark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @Test
    public void showsTheParkItsDistanceAndBothEndsOnTheMap() {
        // The start point given here is the first of the two ends checked on the map below.
        ParkLatLng.build(22.540503, 113.934528);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class)
                .putExtra("endlatitude", 22.535200)
                .putExtra("endlongitude", 113.938100)
                .putExtra("endaddr", "科技园停车场");
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();

        assertEquals("科技园停车场", ((TextView) activity.findViewById(R.id.route_parkname)).getText().toString());
        // 692 m is the distance between the start point and the endlatitude and endlongitude
        // extras.
        assertEquals("距离:692m", ((TextView) activity.findViewById(R.id.route_distance)).getText().toString());
        MapView map = (MapView) activity.findViewById(R.id.route_mapview);
        for (LatLng end : new LatLng[] {new LatLng(22.540503, 113.934528), new LatLng(22.535200, 113.938100)}) {
            Point p = map.getMap().getProjection().toScreenLocation(end);
            // Each end must fall strictly inside the map view, so a point on the edge would fail.
            assertTrue(p.x > 0 && p.x < map.getWidth() && p.y > 0 && p.y < map.getHeight());
        }
    }
}
