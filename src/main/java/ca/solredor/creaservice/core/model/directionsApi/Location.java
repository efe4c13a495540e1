package ca.solredor.creaservice.core.model.directionsApi;

/**
 * This class represents a Location endpoint
 */
public class Location {
    /*
     * Latitude of the Location
     */
    public String lat;
    /*
     * Longitude of the Location
     */
    public String lng;
}
