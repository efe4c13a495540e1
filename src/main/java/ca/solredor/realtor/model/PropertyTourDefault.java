/*
 * Holds tour start settings with value equality that depends on the myLocation flag: when it is
 * true, equals and hashCode both ignore the starting name and coordinates, so the two stay
 * consistent.
 */
package ca.solredor.realtor.model;

import java.util.Objects;

public class PropertyTourDefault {
    /**
     * Each mode pairs its lowercase text, returned by toString, with an int code; DRIVING gives
     * "driving" and 0.
     */
    public enum TRAVEL_MODE {
        TRANSIT("transit", 2),
        DRIVING("driving", 0),
        WALKING("walking", 1);

        String travel_mode;
        int travel_mode_int;
        TRAVEL_MODE(String travel_mode, int travel_mode_int) {
            this.travel_mode = travel_mode;
            this.travel_mode_int = travel_mode_int;
        }

        @Override
        public String toString() {
            return travel_mode;
        }

        public int getTravelModeInt() {
            return travel_mode_int;
        }
    }

    public boolean myLocation;
    public String startingAddressName;
    public double startingLat;
    public double startingLng;
    public TRAVEL_MODE travelMode;

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof PropertyTourDefault)) return false;
        // Compare the data members and return accordingly
        boolean isEqual;
        PropertyTourDefault check = (PropertyTourDefault) obj;
        isEqual = (myLocation == check.myLocation) ? true : false;
        // Enum constants are single instances, so == compares modes correctly.
        isEqual = isEqual && (travelMode == check.travelMode)?true : false;
        // Only this object's flag is checked here, but the two flags already had to match above
        // for the result to stay true.
        if (!myLocation) {
            isEqual = isEqual && (startingAddressName.equals(check.startingAddressName)) ? true : false;
            isEqual = isEqual && (startingLat == check.startingLat) ? true : false;
            isEqual = isEqual && (startingLng == check.startingLng) ? true : false;
        }
        // Return true if both values are equal
        return isEqual;
    }

    @Override
    public int hashCode() {
        if (myLocation) return Objects.hash(myLocation, travelMode);
        return Objects.hash(myLocation, startingAddressName, startingLat, startingLng, travelMode);
    }
}
