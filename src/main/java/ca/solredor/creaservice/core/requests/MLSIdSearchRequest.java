/*
 * Builds a GET request for the Listing.svc/propertySearch endpoint, storing ReferenceNumber and
 * CultureId in the inherited mParams.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class MLSIdSearchRequest extends BaseRequest {

    public MLSIdSearchRequest(){
        super("Listing.svc/propertySearch?", APIManager.Method.GET);
    }

    public void setReferenceNumber(String referenceNumber){
        mParams.setParam("ReferenceNumber", referenceNumber);
    }

    public void setCultureId(String cultureId){
        mParams.setParam("CultureId", cultureId);
    }
}
