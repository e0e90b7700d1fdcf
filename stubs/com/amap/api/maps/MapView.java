// Stand-in for the AMap SDK's MapView: a plain view that draws no map. It hands out one AMap, tells it
// when it is first laid out, keeps its camera across saved state, and turns a tap into a map tap.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private boolean loaded;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle state) {
        if (state != null && state.containsKey("amap_zoom")) {
            map.target = new LatLng(state.getDouble("amap_lat"), state.getDouble("amap_lng"));
            map.zoom = state.getFloat("amap_zoom");
        }
    }

    public void onSaveInstanceState(Bundle state) {
        state.putDouble("amap_lat", map.target.latitude);
        state.putDouble("amap_lng", map.target.longitude);
        state.putFloat("amap_zoom", map.zoom);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            map.loaded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            map.tap(event.getX(), event.getY());
        }
        return true;
    }
}
