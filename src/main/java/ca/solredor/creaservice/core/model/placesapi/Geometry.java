/*
 * Holds the placesapi Location of a place; Result reaches coordinates through it.
 */
package ca.solredor.creaservice.core.model.placesapi;

public class Geometry {
    public Location location;
}
