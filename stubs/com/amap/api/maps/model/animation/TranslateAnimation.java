// Stand-in for the AMap SDK's TranslateAnimation: moves a marker towards target along its interpolator.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    @Override
    public LatLng endOf(LatLng from) {
        float f = interpolator == null ? 1f : interpolator.getInterpolation(1f);
        return new LatLng(from.latitude + (target.latitude - from.latitude) * f,
                from.longitude + (target.longitude - from.longitude) * f);
    }
}
