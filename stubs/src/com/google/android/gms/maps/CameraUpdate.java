/*
 * Stand-in for the Google Maps class CameraUpdate: a camera move made by CameraUpdateFactory. A
 * null target keeps the camera's target, a NaN zoom its zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
