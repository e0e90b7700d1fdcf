package com.prirazo.yuepark.park;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.prirazo.yuepark.R;

import org.junit.Test;

/** The park list, and the route from its icon. */
public class ParkListActivityTest extends ParkTestBase {

    @Test
    public void listShowsTheMapsParksAndOpensBookingAndRoute() throws Exception {
        openMap();
        // The list button on the map is the only way in, so the list sees the same parks the map
        // loaded.
        map.findViewById(R.id.map_parklist_view).performClick();
        ParkListActivity list = next(map, ParkListActivity.class);
        ListView rows = list.findViewById(R.id.parklist);
        assertEquals(1, rows.getCount());
        // The row is read from the laid-out ListView, so this holds only because the list has
        // already drawn its single row.
        View row = rows.getChildAt(0);
        assertEquals("科技园停车场", text(row, R.id.item_park_parkname));
        // The distance is measured from HERE to park 1, and the route screen must report the same
        // 13 m.
        assertEquals("距离:13m", text(row, R.id.item_park_distance));
        assertEquals("3", text(row, R.id.item_park_remain));

        row.findViewById(R.id.item_park_rent).performClick();
        ParkAppDetailActivity rent = next(list, ParkAppDetailActivity.class);
        assertEquals("租用车位", text(rent, R.id.parkappdetai_submit));
        assertEquals("科技园停车场", text(rent, R.id.parkappdetai_parkname));

        // The same row is reused after the booking screen opened, so the list activity is still
        // the one that starts the route.
        row.findViewById(R.id.item_park_nav).performClick();
        assertEquals("距离:13m", text(next(list, RouteActivity.class), R.id.route_distance));
    }
}
