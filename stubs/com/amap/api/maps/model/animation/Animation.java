// Stand-in for the AMap SDK's marker Animation.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;

public abstract class Animation {
    Interpolator interpolator;
    long duration;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Where a marker at from stands when the animation is over (used by Marker.startAnimation). */
    public LatLng endOf(LatLng from) {
        return from;
    }
}
