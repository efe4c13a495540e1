package ca.solredor.creaservice.core.model.directionsApi;

/**
 * A section of a Leg
 */
public class Step {
    /*
     * Distance of the step
     */
    public Distance distance;
    /*
     * Duration of the step
     */
    public Duration duration;
    /*
     * Ending location
     */
    public Location end_location;
    /*
     * Instruction in HTML
     */
    public String html_instructions;
    /*
     * Polyline of the step
     */
    public Polyline polyline;
    /*
     * Address of the starting point
     */
    public Location start_location;
    /*
     * Maneuver
     */
    public String maneuver;
    /*
     * Travel mode
     */
    public String travel_mode;
}
