package ca.solredor.creaservice.core.model.directionsApi;

import java.util.ArrayList;

/**
 * Part of a route
 */
public class Leg {
    /*
     * Distance of the leg
     */
    public Distance distance;
    /*
     * Duration of the leg
     */
    public Duration duration;
    /*
     * Address of the destination
     */
    public Location end_location;
    /*
     * Address of the starting point
     */
    public Location start_location;
    /*
     * String value of the end address
     */
    public String end_address;
    /*
     * String value of the start address
     */
    public String start_address;
    /*
     * The steps of the leg
     */
    public ArrayList<Step> steps;

}
