/*
 * Extends APIManager so that every request sent through its two entry points carries one fixed
 * header map. The constructor sets the base URL and fills the headers from the app version,
 * constant values and Constants.APPLICATION_ID. Callers pass the usual request arguments without
 * headers, and each method forwards them to the parent's variant that takes headers.
 */
package ca.solredor.creaservice.core;

import android.content.Context;

import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.api.APIRequestParams;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.CancelableAPIRequest;

import java.util.HashMap;
import java.util.Map;

public class CreaAPIManager extends APIManager {

    private Context mContext;

    /**
     * Shared by all requests from this manager; it is filled once in the constructor and not
     * changed afterwards.
     */
    private Map<String, String> mHeader = new HashMap<>();

    public CreaAPIManager(Context context, String baseURL, String appVersion) {
        super(context);
        mContext = context;
        // Set before any request so that relative paths resolve against it.
        setBaseURL(baseURL);
        setupHeader(context, appVersion);
    }

    private void setupHeader(Context context, String appVersion) {

        mHeader.put("X-CREA-API-Version", "2.0");
        mHeader.put("X-CREA-App-Version", appVersion);
        mHeader.put("X-CREA-Device-Platform", "Android");
        mHeader.put("X-CREA-Device-ID", "1234");
        // Taken from Constants, so both API managers send the same app ID.
        mHeader.put("X-CREA-App-ID", Constants.APPLICATION_ID);
        mHeader.put("X-CREA-App-Token", "YOUR_APP_TOKEN");
    }

    /**
     * Append the header and parameter to the request, then send it out.
     */
    @Override
    public CancelableAPIRequest startRequestWithRelativeURL(String relativeURL, Method method, APIRequestParams postParameters, long tag, APIResponseListener responseListener, APIResponseErrorListener responseErrorListener, APIResponseGlobalErrorListener responseGlobalErrorListener, Object object) {
        // Passes the same mHeader instance on every call, inserted between postParameters and tag.
        return super.startRequestWithRelativeURL(relativeURL, method, postParameters, mHeader, tag, responseListener, responseErrorListener, responseGlobalErrorListener, object);
    }

    /**
     * Takes a complete URL, so the base URL is not applied, but the same headers are still
     * attached.
     */
    public CancelableAPIRequest startRequestWithFullURL(String fullURL, Method method, APIRequestParams postParameters, long tag, APIResponseListener responseListener, APIResponseErrorListener responseErrorListener, APIResponseGlobalErrorListener responseGlobalErrorListener, Object object) {
        return super.startRequestWithFullURL(fullURL, method, postParameters, mHeader, tag, responseListener, responseErrorListener, responseGlobalErrorListener, object);
    }
}
