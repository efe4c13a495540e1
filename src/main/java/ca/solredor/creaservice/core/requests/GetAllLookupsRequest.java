/*
 * GET for all lookups, sending a fixed Version plus the Hashcode and CultureId that callers set.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class GetAllLookupsRequest extends BaseRequest {


    public GetAllLookupsRequest() {
        super("ApplicationData.svc/GetAllLookups?", APIManager.Method.GET);
        mParams.setParam("Version", "1.0");
        // Set after the base constructor's ApplicationId, with a different value for this
        // endpoint.
        mParams.setParam("ApplicationId", "37");
    }

    public void setHashCode(final String hashcode) {
        mParams.setParam("Hashcode", hashcode);
    }

    public void setCultureId(final String cultureId) {
        mParams.setParam("CultureId", cultureId);
    }
}
