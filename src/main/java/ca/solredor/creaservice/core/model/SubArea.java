/*
 * Plain holder for an area's coordinates, zoom level and location name.
 */
package ca.solredor.creaservice.core.model;

public class SubArea {
    public float Latitude;
    public float Longitude;
    public int ZoomLevel;
    public String Location;

}
