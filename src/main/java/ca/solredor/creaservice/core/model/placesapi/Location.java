/*
 * Latitude and longitude of a place, both kept as unparsed strings, matching the directionsApi
 * Location in shape but a separate type.
 */
package ca.solredor.creaservice.core.model.placesapi;

public class Location {
    public String lat;
    public String lng;
}
