// Stand-in for the AMap SDK's UiSettings: which map controls would be shown.
package com.amap.api.maps;

public class UiSettings {
    boolean zoomControls = true, myLocationButton, compass, scaleControls;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }
}
