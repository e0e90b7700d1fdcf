// Stand-in for the AMap SDK's MyLocationStyle: how the my-location dot would be drawn.
package com.amap.api.maps.model;

/**
 * Stores the settings but, unlike the AMap SDK class, offers no getters for them.
 */
public class MyLocationStyle {
    BitmapDescriptor icon;
    int strokeColor, fillColor, type;
    float strokeWidth, anchorU, anchorV;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        fillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }
}
