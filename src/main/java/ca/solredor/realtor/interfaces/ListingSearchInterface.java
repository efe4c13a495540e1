package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.database.SearchFilter;

public interface ListingSearchInterface {
    void performSearch(SearchFilter filter);
    /**
     * Searches by explicit bounds plus the user's position (0 when not just found) and the int map zoom.
     */
    void performSearch(double latitudeMin, double latitudeMax, double longitudeMin, double longitudeMax, double latitude, double longitude, int zoom);
    Search getCurrentSearch();
}
