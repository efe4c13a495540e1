package ca.solredor.creaservice.core.model.directionsApi;

import java.util.ArrayList;
import java.util.List;

/**
 * This class models the Route object
 * returned by the google directions API
 */
public class Route {
    /*
     * Bounds of the route
     */
    public Bounds bounds;
    /*
     * String value of the copyright
     */
    public String copyrights;
    /*
     * Legs of the Route
     */
    public ArrayList<Leg> legs;
    /*
     * Polyline of the Route
     */
    public Polyline overview_polyline;
    /*
     * Summary of the Route
     */
    public String summary;
    /*
     * Ordered waypoints
     */
    public List<Integer> waypoint_order;

    /**
     *
     * @return The total time of the route. If there are no leg, it returns 0.
     */
    public int getTotalRouteTime() {
        // Legs may be null or empty; both give 0 rather than throwing.
        if (legs == null || legs.isEmpty()) return 0;

        int time = 0;
        for (Leg leg : legs) {
            // Adds seconds across legs, e.g. legs of 600 and 900 give 1500. Every leg needs a
            // duration, or this throws NullPointerException.
            time += leg.duration.value;
        }
        return time;
    }
}
