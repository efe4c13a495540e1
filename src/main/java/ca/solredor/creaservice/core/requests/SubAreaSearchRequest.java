/*
 * Sends a GET sub-area search where both the area and the integer culture id are always set, the
 * id as its decimal string.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class SubAreaSearchRequest extends BaseRequest {

    public SubAreaSearchRequest() {
        super("Location.svc/SubAreaSearch?", APIManager.Method.GET);
    }

    public void setSearchParameter(String Area, int cultureId) {

        mParams.setParam("Area", Area);
        mParams.setParam("CultureId", Integer.toString(cultureId));
    }
}
