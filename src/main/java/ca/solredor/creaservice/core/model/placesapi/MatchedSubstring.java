/*
 * Offset and length of one matched span; Prediction keeps a list of these.
 */
package ca.solredor.creaservice.core.model.placesapi;

public class MatchedSubstring {
    public int length;
    public int offset;
}
