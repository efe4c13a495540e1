// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps;

import android.location.Location;

/** A provider of locations for the my-location layer. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
