// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps;

/** Receives the map from {@link SupportMapFragment#getMapAsync}, on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
