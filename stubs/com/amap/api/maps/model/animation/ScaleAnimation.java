// Stand-in for the AMap SDK's ScaleAnimation; nothing is drawn, so it changes nothing.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
