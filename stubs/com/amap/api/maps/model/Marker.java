// Stand-in for the AMap SDK's Marker: a point on the map with an icon, an attached object and an animation.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

import java.util.List;

public class Marker {
    private final List<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private Object object;
    private Animation animation;
    private boolean perspective;

    /** Made by AMap.addMarker; map is the map's own marker list, which remove() leaves. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setPerspective(boolean perspective) {
        this.perspective = perspective;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Nothing is drawn, so the marker goes straight to where the animation ends. */
    public void startAnimation() {
        if (animation != null) {
            position = animation.endOf(position);
        }
    }

    public void remove() {
        map.remove(this);
    }
}
