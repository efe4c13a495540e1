package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.database.SearchFilter;

public interface ListingSearchInterface {
    void performSearch(SearchFilter filter);
    /**
     * Searches by explicit bounds plus a centre point and an int radius.
     */
    void performSearch(double top, double left, double bottom, double right, double latitude, double longitude, int radius);
    Search getCurrentSearch();
}
