/*
 * Place result whose only content is its Geometry, which holds the Location.
 */
package ca.solredor.creaservice.core.model.placesapi;

public class Result {
    public Geometry geometry;
}
