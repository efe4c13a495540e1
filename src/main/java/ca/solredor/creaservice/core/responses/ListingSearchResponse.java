package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.ErrorCode;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Paging;
import ca.solredor.creaservice.core.model.Pin;

import java.util.List;

/**
 * One page of a listing search, with the map pins of the whole result.
 */
public class ListingSearchResponse {
    public ErrorCode ErrorCode;
    public Paging Paging;
    public List<Listing> Results;
    public List<Pin> Pins;
}
