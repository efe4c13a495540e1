package ca.solredor.creaservice.core.model.directionsApi;

/**
 * This class is used to represent the
 * Distance objects returned by the google APIS.
 */
public class Distance {
    /*
     * String value of the distance
     * e.g. "2 miles"
     */
    public String text;
    /*
     * Value of the distance in meters.
     * e.g. "211248"
     */
    public String value;
}
