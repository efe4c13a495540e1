/*
 * Plain holder for a map pin: key, property id, count and coordinate strings.
 */
package ca.solredor.creaservice.core.model;

public class Pin {
    public String key;

    public String propertyId;
    public int count;
    public String longitude;
    public String latitude;

    /**
     * Combines all five fields with the usual multiplier of 31, with a null field adding 0. Pins
     * that differ in any field therefore usually hash apart.
     */
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (propertyId != null ? propertyId.hashCode() : 0);
        result = 31 * result + count;
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        return result;
    }

    public boolean equals(Object obj) {
        return false;
    }
}
