/*
 * Declares two overloads of onNewLocation, one taking a single LatLng point and one taking
 * LatLngBounds.
 */
package ca.solredor.realtor.interfaces;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface ListingLocationChangeInterface {
    void onNewLocation(LatLng newLocation);
    void onNewLocation(LatLngBounds newLocation);
}
