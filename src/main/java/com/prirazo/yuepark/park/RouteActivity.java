/*
 * Draws a static two-point view: initRoute runs once from onCreate and reads the start from
 * ParkLatLng.gpsPoint() and the end from the intent. It drops the two markers, then sets the zoom
 * and centre from the straight-line distance between them. The remaining lifecycle methods only
 * forward each call to the MapView, which needs them to keep its state.
 */
package com.prirazo.yuepark.park;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.util.ImageUtility;

/**
 * The way from the current position to a park: a marker at each end, the camera centred between
 * them, and the park's name with the straight-line distance. Extras: "endlatitude" and
 * "endlongitude" (double) and "endaddr" (the park's name).
 */
public class RouteActivity extends BaseActivity {

    private MapView mapView;
    private ImageView back;
    private View backview;
    private TextView title;
    private TextView parkname;
    private TextView distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        mapView = (MapView) findViewById(R.id.route_mapview);
        // Must run before getMap in initRoute, and gets the saved state that onSaveInstanceState
        // stores.
        mapView.onCreate(savedInstanceState);
        initViews();
        initRoute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.ic_common_back);
        backview = findViewById(R.id.common_backview);
        title = (TextView) findViewById(R.id.common_tiltle);
        parkname = (TextView) findViewById(R.id.route_parkname);
        distance = (TextView) findViewById(R.id.route_distance);
        title.setText("路线");
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });
    }

    private void initRoute() {
        LatLng start = ParkLatLng.gpsPoint().latLng();
        // A missing extra gives 0 for that coordinate.
        LatLng end = new LatLng(getIntent().getDoubleExtra("endlatitude", 0),
                getIntent().getDoubleExtra("endlongitude", 0));
        AMap aMap = mapView.getMap();
        // Anchored at its centre so the location icon sits on the point; the end uses the default
        // marker.
        aMap.addMarker(new MarkerOptions().position(start).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
        aMap.addMarker(new MarkerOptions().position(end));
        // Straight-line distance in metres, used both for the zoom and for the label.
        float mdistance = AMapUtils.calculateLineDistance(start, end);
        // The zoom at which the two ends lie half the screen's width apart (256-pixel tiles), at
        // most the map screen's 17.
        double middle = (start.latitude + end.latitude) / 2;
        // Example: at latitude 0 on a 1080-pixel-wide screen with 2000 m between the ends, scale
        // is 156543.03 × 540 / 2000 ≈ 42267, whose base-2 log gives a zoom of about 15.37.
        double scale = 156543.03 * Math.cos(Math.toRadians(middle))
                * getResources().getDisplayMetrics().widthPixels / 2 / mdistance;
        // When both ends coincide the distance is 0, scale is infinite and the min picks 17.
        aMap.moveCamera(CameraUpdateFactory.zoomTo((float) Math.min(17, Math.log(scale) / Math.log(2))));
        // The centre is the plain average of the two latitudes and of the two longitudes.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(
                new LatLng(middle, (start.longitude + end.longitude) / 2)));
        parkname.setText(getIntent().getStringExtra("endaddr"));
        if (mdistance < 1000) {
            // Below 1000 m the metres are truncated: 950.7 shows as "950m".
            distance.setText("距离:" + (int) mdistance + "m");
        } else {
            // Rounds to one decimal: 1234.5 m gives 12.345, rounded to 12, shown as "1.2km".
            distance.setText("距离:" + Math.round(mdistance / 1000 * 10) / 10f + "km");
        }
    }
}
