// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker images. The bitmap is kept by reference, as drawn by the map. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image, 0f);
    }

    /** The default pin, red. */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, 0f);
    }

    /** The default pin in a hue from 0 to 360 (0 red, 120 green, 240 blue). */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(null, hue);
    }
}
