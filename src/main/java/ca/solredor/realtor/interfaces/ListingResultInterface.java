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
     * Same as above, but with the int sort code and the listing count in place of the page number.
     */
    void onResultsCompleteSorted(ListingSearchResponse response, List<Listing> listings, int sort, int count);
}
