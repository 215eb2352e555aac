/*
 * Stand-in for the Google Maps model class BitmapDescriptor: the image of a marker or ground
 * overlay. getBitmap is this stand-in's own, for its map view to draw with.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
