/*
 * One text piece of a Prediction: getName returns the first term's value and getCity joins the
 * values of the rest.
 */
package ca.solredor.creaservice.core.model.placesapi;

public class Term {
    public int offset;
    public String value;
}
