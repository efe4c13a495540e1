/*
 * Builds a GET request to ApplicationData.svc/GetAllResources, with setters that put the Hashcode
 * and CultureId query parameters into the inherited mParams.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class GetAllResourcesRequest extends BaseRequest {

    public GetAllResourcesRequest() {
        super("ApplicationData.svc/GetAllResources?", APIManager.Method.GET);
    }

    public void setHashCode(String hashCode) {
        mParams.setParam("Hashcode", hashCode);
    }

    public void setCultureId(String cultureId) {
        mParams.setParam("CultureId", cultureId);
    }

}
