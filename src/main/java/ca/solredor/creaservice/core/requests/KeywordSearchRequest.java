/*
 * Builds a GET request for ApplicationData.svc/GetAutoCompleteWords and copies CultureId from a
 * KeywordSearchParameters holder into the query only when it is set.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class KeywordSearchRequest extends BaseRequest {

    public KeywordSearchRequest() {
        super("ApplicationData.svc/GetAutoCompleteWords?",APIManager.Method.GET);
    }

    /**
     * params must not be null. A null CultureId leaves the parameter out of the query.
     */
    public void setKeywordSearchParameters(KeywordSearchParameters params) {
        if(params.CultureId != null) mParams.setParam("CultureId", params.CultureId);
    }

    /**
     * Because it is a non-static inner class, it can only be created through an existing
     * KeywordSearchRequest instance.
     */
    public class KeywordSearchParameters {
        private String CultureId;

        public void setCultureId(String CultureId) {
            this.CultureId = CultureId;
        }
    }
}
