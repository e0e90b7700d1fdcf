// Stand-in for the AMap SDK's BitmapDescriptor: holds a marker image as a resource id or a view.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptor {
    final int resId;
    final View view;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }
}
