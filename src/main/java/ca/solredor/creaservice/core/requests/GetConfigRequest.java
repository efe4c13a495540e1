/*
 * Builds a GET request to ApplicationData.svc/VersionCheck that sends the app version as the
 * Version parameter.
 */
package ca.solredor.creaservice.core.requests;

import com.lanneto.joomo.api.APIManager;

public class GetConfigRequest extends BaseRequest {

    public GetConfigRequest() {
        super("ApplicationData.svc/VersionCheck?",APIManager.Method.GET);
    }

    public void setAppVersion(String appVersion) {
        mParams.setParam("Version", appVersion);
    }
}
