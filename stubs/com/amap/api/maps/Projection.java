// Stand-in for the AMap SDK's Projection: web-mercator mapping between LatLng and MapView pixels,
// with the camera target at the view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    private double world() {
        return 256 * Math.pow(2, map.zoom);
    }

    private double x(double lng) {
        return (lng + 180) / 360 * world();
    }

    private double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world();
    }

    /**
     * Ignores map rotation and tilt, which AMap's projection accounts for.
     */
    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(x(latLng.longitude) - x(map.target.longitude) + map.view.getWidth() / 2.0),
                (int) Math.round(y(latLng.latitude) - y(map.target.latitude) + map.view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = point.x - map.view.getWidth() / 2.0 + x(map.target.longitude);
        double py = point.y - map.view.getHeight() / 2.0 + y(map.target.latitude);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world())))),
                px / world() * 360 - 180);
    }
}
