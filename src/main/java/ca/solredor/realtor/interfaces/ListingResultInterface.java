package ca.solredor.realtor.interfaces;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;

import java.util.List;

public interface ListingResultInterface {
    void onTooManyResults(boolean hasTooManyResults);
    void onNoResults(boolean hasNoResults);
    void onLoadingNewResults();
    /**
     * pageNumber says which page of results these listings belong to.
     */
    void onResultsComplete(ListingSearchResponse response, List<Listing> listings, int pageNumber);
    /**
     * Same as above, plus the int sort code.
     */
    void onResultsCompleteSorted(ListingSearchResponse response, List<Listing> listings, int pageNumber, int sort);
}
