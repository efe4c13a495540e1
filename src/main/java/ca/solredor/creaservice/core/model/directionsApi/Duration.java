package ca.solredor.creaservice.core.model.directionsApi;

/**
 * The Duration of a trip
 */
public class Duration {
    /*
     * String value of the duration
     * e.g. "1 day 3 hours"
     */
    public String text;
    /*
     * Value of the duration in seconds.
     * e.g. "52853"
     */
    public int value;
}
