package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class ListingIdSearchRequest extends BaseRequest {

    /**
     * Looks up listings by ID through the property search endpoint.
     */
    public ListingIdSearchRequest() {
        super("Listing.svc/propertySearch?", APIManager.Method.GET);
    }

    /**
     * The reference number is sent as the ListingIds parameter.
     */
    public void setReferenceNumber(String refNumber) {
        mParams.setParam("ListingIds", refNumber);
    }

    /**
     * Note: Sets the `IncludeTombstones` parameters to 1 if the flag is true, does NOT add it to the params otherwise.
     */
    public void setIncludeTombstones(boolean includeTombstones) {
        // Passing false does not remove a value set by an earlier call with true.
        if(includeTombstones) {
            mParams.setParam("IncludeTombstones", "1");
        }
    }
}
