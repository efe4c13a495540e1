/*
 * Builds its URL from PlacesAutoCompleteRequest.sPlacesUrl when the request is constructed. That
 * value must therefore be set before any details request is created.
 */
package ca.solredor.creaservice.core.requests.placesapi;

import ca.solredor.creaservice.core.Constants;
import ca.solredor.creaservice.core.requests.BaseRequest;

import com.lanneto.joomo.api.APIManager;

/**
 * Places details web call for one place id, sent with requestFullURL.
 */
public class PlacesDetailsRequest extends BaseRequest {

    public PlacesDetailsRequest() {
        super(PlacesAutoCompleteRequest.sPlacesUrl + "details/json?", APIManager.Method.GET);
        mParams.setParam("key", Constants.GOOGLE_MAPS_API_KEY);
    }

    public void setPlaceId(String placeId) {
        // The place id usually comes from an autocomplete prediction.
        mParams.setParam("placeid", placeId);
    }
}
