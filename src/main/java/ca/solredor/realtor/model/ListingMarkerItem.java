/*
 * Wraps a Pin and a fixed LatLng as a ClusterItem for the Google Maps clustering utility. Title
 * and snippet are always empty, so only position and pin carry data. Equality and hashing use both
 * fields, and favourite status is looked up live from the current consumer.
 */
package ca.solredor.realtor.model;

import android.content.Context;

import ca.solredor.creaservice.core.model.Pin;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Custom class to overwrite the Marker item
 */
public class ListingMarkerItem implements ClusterItem {
    private final LatLng mPosition;
    private Pin mPin;

    public ListingMarkerItem(double latitude, double longitude, Pin pin) {
        mPosition = new LatLng(latitude, longitude);
        mPin = pin;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSnippet() {
        return "";
    }

    public Pin getPin() {
        return mPin;
    }

    /**
     * Scans the current consumer's favourites and returns true at the first one whose id equals
     * the pin's propertyId; an empty list gives false.
     */
    public boolean containsFavourite(Context context) {
        for(Favourite favourites: Consumer.getCurrent(context).user.Favourites) {
            if (favourites.id.equals(mPin.propertyId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListingMarkerItem that = (ListingMarkerItem) o;

        if (mPosition != null ? !mPosition.equals(that.mPosition) : that.mPosition != null)
            return false;
        return mPin != null ? mPin.equals(that.mPin) : that.mPin == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, hashing null as 0, so equal items
        // hash alike.
        int result = mPosition != null ? mPosition.hashCode() : 0;
        result = 31 * result + (mPin != null ? mPin.hashCode() : 0);
        return result;
    }
}
