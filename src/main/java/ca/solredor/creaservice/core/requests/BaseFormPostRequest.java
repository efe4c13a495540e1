/*
 * Base for requests sent as form POSTs: subclasses fill mFormParams, which BaseRequest.request()
 * joins into one key=value string because getFormPostParams() is overridden here to return it.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.api.APIRequestParams;

public abstract class BaseFormPostRequest extends BaseRequest {

    APIRequestParams mFormParams;

    public BaseFormPostRequest(final String relativeUrl) {
        super(relativeUrl, APIManager.Method.POST);
        mFormParams = new APIRequestParams();
        mFormParams.setParam("ApplicationId", "47");
    }


    @Override
    public APIRequestParams getFormPostParams() {
        return mFormParams;
    }
}
