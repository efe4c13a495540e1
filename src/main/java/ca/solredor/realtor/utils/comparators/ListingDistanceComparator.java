package ca.solredor.realtor.utils.comparators;

import android.content.Context;
import android.location.Location;

import ca.solredor.creaservice.core.model.Listing;

import com.lanneto.joomo.location.LocationManager;

import java.util.Comparator;

/**
 * Orders listings nearest first, measured from the device's last known location.
 */
public class ListingDistanceComparator implements Comparator<Listing> {

    private Location currentLocation;

    public ListingDistanceComparator(Context context) {
        currentLocation = LocationManager.getInstance(context).requestLastLocation();
        // Fall back to a fixed location when no last location is known
        if (currentLocation == null) {
            currentLocation = new Location("");
            currentLocation.setLatitude(43.6387292);
            currentLocation.setLongitude(-79.4182456);
        }
    }

    /**
     * Return the sorting between the two listing
     *
     * @param obj1 listing one of the comparison
     * @param obj2 listing two of the comparison
     * @return 0 if equal -1 if obj1 first and 1 if obj2 is first
     */
    @Override
    public int compare(Listing obj1, Listing obj2) {
        Location listing1Location = new Location("");
        Location listing2Location = new Location("");

        // A listing without a full set of coordinates sorts first. When only obj1 is missing them the
        // result is -1, when both are missing them the result is 0; when only obj2 is missing them the result
        // is 1.
        if (obj1.Property != null && obj1.Property.Address != null && obj1.Property.Address.Latitude != null && obj1.Property.Address.Longitude != null) {
            if (obj2.Property != null && obj2.Property.Address != null && obj2.Property.Address.Latitude != null && obj2.Property.Address.Longitude != null) {
                // Coordinates are strings, and a non-numeric value makes parseDouble throw
                // NumberFormatException.
                listing1Location.setLongitude(Double.parseDouble(obj1.Property.Address.Longitude));
                listing1Location.setLatitude(Double.parseDouble(obj1.Property.Address.Latitude));
                listing2Location.setLongitude(Double.parseDouble(obj2.Property.Address.Longitude));
                listing2Location.setLatitude(Double.parseDouble(obj2.Property.Address.Latitude));
            } else {
                return 1;
            }
        } else {
            boolean obj2HasCoordinates = obj2.Property != null && obj2.Property.Address != null && obj2.Property.Address.Latitude != null && obj2.Property.Address.Longitude != null;
            return obj2HasCoordinates ? -1 : 0;
        }

        // distanceTo gives meters, and equal distances return 0.
        float distanceObj1 = currentLocation.distanceTo(listing1Location);
        float distanceObj2 = currentLocation.distanceTo(listing2Location);
        if (distanceObj1 > distanceObj2)
            return 1;
        else if (distanceObj2 > distanceObj1)
            return -1;
        else
            return 0;
    }
}
