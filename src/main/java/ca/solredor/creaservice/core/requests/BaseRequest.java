/*
 * Builds and starts one call through the APIManager held by JoomoManager. The constructor seeds
 * mParams with CultureId and ApplicationId, and subclasses either add parameters to mParams or
 * override getPostParams() or getFormPostParams() to supply a body. request() or requestFullURL()
 * then picks the body source, rewrites mParams to match, logs the call and hands everything, with
 * mTag, to the manager. When either hook returns non-null, mParams is cleared and replaced, so
 * anything set on it before is not sent.
 */
package ca.solredor.creaservice.core.requests;

import android.app.Activity;
import android.util.Log;

import ca.solredor.creaservice.core.Constants;
import ca.solredor.creaservice.core.CreaAPIManager;

import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.api.APIUtils;
import com.lanneto.joomo.api.APIRequestParams;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.CancelableAPIRequest;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.parser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class BaseRequest implements PostRequestInterface {

    /**
     * When false, form values are joined unencoded; subclasses may clear it before request().
     */
    protected boolean shouldURLEncodeFormData = true;
    private final String TAG = "BaseRequest";
    /**
     * Parameters passed to the manager; both setup methods clear them and leave a single body
     * entry.
     */
    protected APIRequestParams mParams;
    private final String mRelativeUrl;
    /**
     * Passed to the manager with each call; set to the calling Activity on the first request if
     * still null.
     */
    private Object mTag;
    private final APIManager.Method mMethod;

    public BaseRequest(final String relativeUrl, final APIManager.Method method) {
        mRelativeUrl = relativeUrl;
        mMethod = method;
        mParams = new APIRequestParams();
        mParams.setParam("CultureId", Constants.CULTURE_ID);
        mParams.setParam("ApplicationId", "47");
    }




    /**
     * Prepares parameters and starts the call with the relative URL, returning the manager's
     * CancelableAPIRequest. The form hook wins when both hooks return non-null. A second call
     * rebuilds the body from the hook again, so it sends the same body.
     */
    public CancelableAPIRequest request(final Activity activity, final APIResponseListener responseListener,
                                        final APIResponseErrorListener responseErrorListener,
                                        final APIResponseGlobalErrorListener globalErrorListener) {
        if (mTag == null) {
            setTag(activity);
        }
        if (getFormPostParams() != null) {
            setupPostFormRequestParams(getFormPostParams());
        } else if (getPostParams() != null) {
            setupRequestParams(getPostParams());
        }
        CreaAPIManager apiManager = (CreaAPIManager) JoomoManager.getInstance().getAPIManager();
        logRequest();
        return apiManager.startRequestWithRelativeURL(mRelativeUrl, mMethod, mParams,
                                                      0, responseListener,
                                                      responseErrorListener, globalErrorListener, mTag);
    }

    /**
     * Same preparation as request(); only the manager entry point differs, and mRelativeUrl is
     * passed to startRequestWithFullURL unchanged, so the request must have been built with a
     * complete address.
     */
    public CancelableAPIRequest requestFullURL(final Activity activity, final APIResponseListener responseListener,
                                        final APIResponseErrorListener responseErrorListener,
                                        final APIResponseGlobalErrorListener globalErrorListener) {
        if (mTag == null) {
            setTag(activity);
        }
        if (getFormPostParams() != null) {
            setupPostFormRequestParams(getFormPostParams());
        } else if (getPostParams() != null) {
            setupRequestParams(getPostParams());
        }
        CreaAPIManager apiManager = (CreaAPIManager) JoomoManager.getInstance().getAPIManager();
        logRequest();
        return apiManager.startRequestWithFullURL(mRelativeUrl, mMethod, mParams,
                                                      0, responseListener,
                                                      responseErrorListener, globalErrorListener, mTag);
    }

    /**
     * Logs the method and path at info level, then mParams as JSON; after setup this shows the
     * single body entry, not the original fields.
     */
    private void logRequest() {
        final String message = mMethod.name() + " " + mRelativeUrl;
        Log.i(TAG, message);

        JsonParser jsonParser = new JsonParser(null);
        final String jsonData = jsonParser.create(mParams);
        Logger.json(jsonData);
    }

    /**
     * The whole request as one URL: base URL, path and encoded params.
     */
    public String getAsUrl() {
        // Reads mParams as they stand: before request() the seeded and subclass parameters,
        // afterwards the single body entry.
        return JoomoManager.getInstance().getAPIManager().getBaseURL() + mRelativeUrl + APIUtils.combineParams(mParams.getParamters());
    }

    /**
     * Hook: return an object to serialize as a JSON body; null leaves mParams untouched.
     */
    public BasePostParams getPostParams() {return null;}

    /**
     * Hook: return form fields to send; checked before getPostParams().
     */
    public APIRequestParams getFormPostParams() {return null;}

    /**
     * Serializes params to JSON, then stores that text as the key of the only parameter, with an
     * empty value.
     */
    protected void setupRequestParams(BasePostParams params) {
        JsonParser jsonParser = new JsonParser(null);
        String json = jsonParser.create(params);
        mParams.clear();
        mParams.setParam(json, "");
        Log.d(TAG, "POST request params ::: " + json);
    }

    /**
     * Joins the form fields in the map's iteration order; keys are never encoded. For example, UID
     * "a b" and x "1" become UID=a+b&x=1 with encoding on, because URLEncoder turns the space into
     * +.
     */
    protected void setupPostFormRequestParams(APIRequestParams params) {
        StringBuilder stringBuilder = new StringBuilder();

        Map<String,String> params2 = params.getParamters();

        String json;
        int count = 0;
        for (Map.Entry<String, String> param : params2.entrySet()) {
            try {
                stringBuilder.append(param.getKey());
                stringBuilder.append("=");
                stringBuilder.append(shouldURLEncodeFormData ? URLEncoder.encode(param.getValue(),"UTF-8") : param.getValue());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Adds & after every entry but the last, counted by position, so one field gets no
            // separator and an empty map gives an empty string.
            if (count != params2.size()-1) {
                stringBuilder.append("&");
            }

            count++;
        }
        json = stringBuilder.toString();

        // Drops the constructor's CultureId and ApplicationId, so form subclasses must carry any
        // fields they need in the form itself, as BaseFormPostRequest does for ApplicationId.
        mParams.clear();
        mParams.setParam(json, "");
        Log.d(TAG, "POST FORM request params ::: " + json);
    }

    /**
     * Call before request() to use a tag other than the Activity.
     */
    public void setTag(Object tag) {
        mTag = tag;
    }
}
