/*
 * Form POST to Consumer.svc/SignOut; call sePostParams with the UID before request().
 */
package ca.solredor.creaservice.core.requests;

public class CreaLogoutRequest extends BaseFormPostRequest {


    public CreaLogoutRequest() {
        super("Consumer.svc/SignOut?");
    }

    public void sePostParams(final String UID){
        mFormParams.setParam("UID", UID);
    }
}
