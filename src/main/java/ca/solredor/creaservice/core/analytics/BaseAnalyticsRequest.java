/*
 * Builds and sends analytics requests: the URL and HTTP method are fixed at construction, mParams
 * is filled directly or through a subclass, and then request or requestFullURL is called. Both
 * send paths run the same steps. They default the tag to the activity, replace mParams with
 * serialized JSON when getPostParams returns non-null, and pass everything to the analytics API
 * manager taken from the JoomoManager singleton, returning its cancelable handle.
 */
package ca.solredor.creaservice.core.analytics;

import android.app.Activity;
import android.util.Log;

import ca.solredor.creaservice.core.CreaAnalyticsAPIManager;
import ca.solredor.creaservice.core.requests.BasePostParams;
import ca.solredor.creaservice.core.requests.PostRequestInterface;

import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.api.APIRequestParams;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.CancelableAPIRequest;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.parser.JsonParser;

public class BaseAnalyticsRequest implements PostRequestInterface {
    private final String TAG = "BaseRequest";

    private final String mRelativeUrl;
    private final APIManager.Method mMethod;
    protected APIRequestParams mParams;
    /**
     * Tag passed along with the request; it stays null until setTag or the first send, which fills
     * it with the activity.
     */
    private Object mTag;

    public BaseAnalyticsRequest(String relativeUrl, APIManager.Method verb) {
        this.mRelativeUrl = relativeUrl;
        this.mMethod = verb;
        mParams = new APIRequestParams();
    }

    @Override
    public APIRequestParams getFormPostParams() {
        return null;
    }

    /**
     * Returning null here means a send keeps mParams as built; a subclass returning a
     * BasePostParams switches both send paths to the JSON path.
     */
    @Override
    public BasePostParams getPostParams() {
        return null;
    }

    public CancelableAPIRequest request(Activity
            activity, APIResponseListener listener, APIResponseErrorListener
            errorListener, APIResponseGlobalErrorListener globalErrorListener) {
        CancelableAPIRequest cancelableAPIRequest;
        // A tag already set through setTag is kept; only a null tag is replaced by the activity.
        if(mTag==null) setTag(activity);
        if (getPostParams() != null) {
            BasePostParams params = getPostParams();
            setupRequestParams(params);
        }
        // The manager is cast to CreaAnalyticsAPIManager, so it must be that type or this throws
        // ClassCastException.
        cancelableAPIRequest=((CreaAnalyticsAPIManager) JoomoManager.getInstance().getmAnalyticsApiManager())
                .startRequestWithRelativeURL(mRelativeUrl,mMethod, mParams, 0, listener,
                        errorListener, globalErrorListener, mTag);


        return cancelableAPIRequest;
    }

    public CancelableAPIRequest requestFullURL(Activity activity, APIResponseListener listener,
                                               APIResponseErrorListener errorListener, APIResponseGlobalErrorListener
            globalErrorListener) {
        CancelableAPIRequest cancelableAPIRequest = null;
        if(mTag==null) setTag(activity);
        if (getPostParams() != null) {
            BasePostParams params = getPostParams();
            setupRequestParams(params);
        }

        // Same steps as request, except mRelativeUrl goes to startRequestWithFullURL, so the
        // stored string is used as the whole URL.
        cancelableAPIRequest = ((CreaAnalyticsAPIManager) JoomoManager.getInstance()
                .getmAnalyticsApiManager()).startRequestWithFullURL(mRelativeUrl, mMethod, mParams, 0, listener,
                errorListener, globalErrorListener, mTag);


        return cancelableAPIRequest;
    }

    private void setupRequestParams(BasePostParams params) {
        String json = new JsonParser(null).create(params);

        // Clearing first drops any params set before the send; the JSON text then becomes a single
        // param key with an empty value.
        mParams.clear();
        mParams.setParam(json, "");
        Log.d(TAG, "POST request params ::: " + json);
    }


    public void setTag(Object tag) {
        mTag = tag;
    }

}
