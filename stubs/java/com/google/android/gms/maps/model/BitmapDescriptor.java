// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: either a bitmap or the default pin in a hue. Made by
 * {@link BitmapDescriptorFactory}; the map draws it.
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
