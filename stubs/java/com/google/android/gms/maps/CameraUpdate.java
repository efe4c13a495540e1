// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move made by {@link CameraUpdateFactory}, applied by {@link GoogleMap}. */
public final class CameraUpdate {
    /** Works out the new camera from the current one and the map's view. */
    interface Change {
        CameraPosition apply(CameraPosition current, GoogleMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
