package ca.solredor.creaservice.core.requests.placesapi;

import ca.solredor.creaservice.core.Constants;
import ca.solredor.creaservice.core.requests.BaseRequest;

import com.lanneto.joomo.api.APIManager;

/**
 * Places autocomplete web call, sent with requestFullURL to the places base URL.
 */
public class PlacesAutoCompleteRequest extends BaseRequest {

    /**
     * Base URL of the places web API, ending with "/"; the app sets it from its configuration.
     */
    public static String sPlacesUrl;

    public PlacesAutoCompleteRequest() {
        super(sPlacesUrl + "autocomplete/json?", APIManager.Method.GET);
        mParams.setParam("key", Constants.GOOGLE_MAPS_API_KEY);
    }

    public void setSearchTerm(String searchTerm) {
        mParams.setParam("input", searchTerm);
    }
}
