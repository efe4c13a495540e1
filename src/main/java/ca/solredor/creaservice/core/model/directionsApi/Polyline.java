package ca.solredor.creaservice.core.model.directionsApi;

/**
 * A Polyline of the route
 */
public class Polyline {
    /*
     * Points that represent the Polyline
     */
    public String points;
}
