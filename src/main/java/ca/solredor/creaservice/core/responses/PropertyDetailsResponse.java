package ca.solredor.creaservice.core.responses;

import ca.solredor.creaservice.core.model.ErrorCode;
import ca.solredor.creaservice.core.model.Listing;

/**
 * The whole listing, plus ErrorCode: Id 404 means the listing is gone.
 */
public class PropertyDetailsResponse extends Listing {
    public ErrorCode ErrorCode;
}
