/*
 * Exposes a request's post parameters, either as BasePostParams or as form parameters.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIRequestParams;

public interface PostRequestInterface {

    public BasePostParams getPostParams();

    public APIRequestParams getFormPostParams();

}
