package ca.solredor.creaservice.core.model.directionsApi;

/**
 * Bounds of the route
 */
public class Bounds {
    /*
     * NorthEast bounds
     */
    public Location northeast;
    /*
     * SouthWest bounds
     */
    public Location southwest;
}
