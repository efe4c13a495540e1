/*
 * Form POST to Consumer.svc/getAccountInfo; setPostParameters must run before request() to add the
 * UID and a fixed LatestPolicyDate.
 */
package ca.solredor.creaservice.core.requests;

public class GetAccountInfoRequest extends BaseFormPostRequest {

    public GetAccountInfoRequest() {
        super("Consumer.svc/getAccountInfo?");
    }

    public void setPostParameters(final String UID){
        mFormParams.setParam("UID", UID);
        mFormParams.setParam("LatestPolicyDate", "2015-11-08");
    }
}
