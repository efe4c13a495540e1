/*
 * Builds and queues Volley string requests, and cancels them by tag or all at once. Each public
 * start method settles the URL and then hands off to startRequest. Only the relative-URL variants
 * add the base URL. startRequest wraps the listeners in an APIRequest, merges in the shared
 * default parameters, sets retry and cache policy, and adds the request to this manager's own
 * queue. The base URL and default parameters are instance state read on every call, so set them
 * before starting requests that depend on them. Each call returns the queued request as a
 * CancelableAPIRequest handle.
 */
package com.lanneto.joomo.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public abstract class APIManager {

    /**
     * Merged into every request by getFullParams; null means no defaults are added.
     */
    private APIRequestParams mDefaultParameters;
    /**
     * One queue per manager, created and started by Volley.newRequestQueue; both cancel methods
     * act only on requests added to this queue.
     */
    private RequestQueue mRequestQueue;
    /**
     * Read only by the relative-URL methods; null or empty leaves their URL unchanged.
     */
    private String mBaseURL;

    public APIManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    protected void setBaseURL(String mBaseURL) {
        this.mBaseURL = mBaseURL;
    }

    public String getBaseURL() {
        return mBaseURL;
    }

    /**
     * Same effect as setBaseURL, but callable from outside subclasses.
     */
    public void setmBaseURL(String mBaseURL) {
        this.mBaseURL = mBaseURL;
    }

    /**
     * The filter returns true for every request, so all requests still in this queue are cancelled
     * whatever their tag, and each tag (or "null") is logged as it is visited. Cancelled requests
     * then deliver nothing, through the isCanceled checks in APIRequest.
     */
    public void cancelAllRequest() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Log.d("APIManager", "request running: " + String.valueOf(request.getTag()));
                return true;
            }
        });
    }

    /**
     * Volley compares tags by reference (==), not equals, and rejects a null tag with
     * IllegalArgumentException.
     */
    public void cancelRequest(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public void setmDefaultParameters(APIRequestParams mDefaultParameters) {
        this.mDefaultParameters = mDefaultParameters;
    }

    /**
     * These overloads send the URL exactly as given, like startRequestWithFullURL, and never apply
     * the base URL. This one sends no custom headers and no tag.
     */
    public CancelableAPIRequest startRequestWithType(String url,
                                                     Method method,
                                                     APIRequestParams params,
                                                     long timeout,
                                                     APIResponseListener responseListener,
                                                     APIResponseErrorListener errorListener,
                                                     APIResponseGlobalErrorListener globalErrorListener) {
        return startRequestWithType(url, method, params, null, timeout, responseListener, errorListener,
                globalErrorListener);
    }

    public CancelableAPIRequest startRequestWithType(String url,
                                                     Method method,
                                                     APIRequestParams params,
                                                     Map<String, String> header,
                                                     long timeout,
                                                     APIResponseListener responseListener,
                                                     APIResponseErrorListener errorListener,
                                                     APIResponseGlobalErrorListener globalErrorListener) {
        return startRequest(url, method, params, header, timeout, responseListener,
                errorListener, globalErrorListener, null);
    }

    public CancelableAPIRequest startRequestWithType(String url,
                                                     Method method,
                                                     APIRequestParams params,
                                                     Map<String, String> header,
                                                     long timeout,
                                                     APIResponseListener responseListener,
                                                     APIResponseErrorListener errorListener,
                                                     APIResponseGlobalErrorListener globalErrorListener,
                                                     Object tag) {
        return startRequest(url, method, params, header, timeout, responseListener,
                errorListener, globalErrorListener, tag);
    }


    /**
     * Adds the base URL by plain concatenation with no separator: base "B/" with url "x" gives
     * "B/x", but base "B" gives "Bx". A null or empty base leaves url unchanged.
     */
    public CancelableAPIRequest startRequestWithRelativeURL(String url,
                                                            Method method,
                                                            APIRequestParams params,
                                                            long timeout,
                                                            APIResponseListener responseListener,
                                                            APIResponseErrorListener errorListener,
                                                            APIResponseGlobalErrorListener globalErrorListener) {
        url = TextUtils.isEmpty(mBaseURL) ? url : mBaseURL + url;
        return startRequest(url, method, params, null, timeout, responseListener,
                errorListener, globalErrorListener, null);
    }

    public CancelableAPIRequest startRequestWithRelativeURL(String url,
                                                            Method method,
                                                            APIRequestParams params,
                                                            long timeout,
                                                            APIResponseListener responseListener,
                                                            APIResponseErrorListener errorListener,
                                                            APIResponseGlobalErrorListener globalErrorListener,
                                                            Object tag) {
        url = TextUtils.isEmpty(mBaseURL) ? url : mBaseURL + url;
        return startRequest(url, method, params, null, timeout, responseListener,
                errorListener, globalErrorListener, tag);
    }

    public CancelableAPIRequest startRequestWithRelativeURL(String url,
                                                            Method method,
                                                            APIRequestParams params,
                                                            Map<String, String> header,
                                                            long timeout,
                                                            APIResponseListener responseListener,
                                                            APIResponseErrorListener errorListener,
                                                            APIResponseGlobalErrorListener globalErrorListener) {
        url = TextUtils.isEmpty(mBaseURL) ? url : mBaseURL + url;
        return startRequest(url, method, params, header, timeout, responseListener,
                errorListener, globalErrorListener, null);
    }

    public CancelableAPIRequest startRequestWithRelativeURL(String url,
                                                            Method method,
                                                            APIRequestParams params,
                                                            Map<String, String> header,
                                                            long timeout,
                                                            APIResponseListener responseListener,
                                                            APIResponseErrorListener errorListener,
                                                            APIResponseGlobalErrorListener globalErrorListener,
                                                            Object tag) {
        url = TextUtils.isEmpty(mBaseURL) ? url : mBaseURL + url;
        return startRequest(url, method, params, header, timeout, responseListener,
                errorListener, globalErrorListener, tag);
    }


    /**
     * url is used unchanged, with every option passed explicitly.
     */
    public CancelableAPIRequest startRequestWithFullURL(String url,
                                                        Method method,
                                                        APIRequestParams params,
                                                        Map<String, String> header,
                                                        long timeout,
                                                        APIResponseListener responseListener,
                                                        APIResponseErrorListener errorListener,
                                                        APIResponseGlobalErrorListener globalErrorListener,
                                                        Object tag) {
        return startRequest(url, method, params, header, timeout, responseListener, errorListener, globalErrorListener, tag);

    }

    /**
     * Listeners, headers, tag and params are all set before the request is added to the queue.
     * This order matters because setRequestParams fixes the GET URL, which the queue and the log
     * line then read. The returned object is the queued request itself, so cancelling the handle
     * flags that same instance.
     */
    private CancelableAPIRequest startRequest(String url,
                                              Method method,
                                              APIRequestParams params,
                                              Map<String, String> header,
                                              long timeout,
                                              APIResponseListener responseListener,
                                              APIResponseErrorListener errorListener,
                                              APIResponseGlobalErrorListener globalErrorListener,
                                              Object tag) {

        APIRequest request = new APIRequest(method, url, responseListener, errorListener, globalErrorListener);
        request.setHeader(header);
        request.setTag(tag);
        // Params are resolved before setRequestParams encodes them into the identifier. For GET,
        // later edits to the map never reach the URL.
        params = getFullParams(params);
        request.setRequestParams(params);
        // Fixed 30 s socket timeout with 3 retries, regardless of the timeout argument
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
        // Responses are neither stored in nor served from Volley's cache.
        request.setShouldCache(false);

        // Dispatch happens on Volley's threads, so listeners are called back asynchronously, not
        // during this call.
        mRequestQueue.add(request);
        Log.d("osm", "req url: " + request.getUrl());
        return request;
    }

    /**
     * Given params, the defaults are copied into the caller's own object with putAll, so a default
     * overwrites a same-named caller value. For example, caller {q=x, lang=fr} with defaults
     * {lang=en} becomes {q=x, lang=en}. With null params the defaults are cloned, so the request
     * never holds the shared default map. If both are null the result is null, and the request
     * sends no params.
     */
    private APIRequestParams getFullParams(APIRequestParams params) {
        APIRequestParams fullParams = null;
        if (params != null) {
            params.addParams(mDefaultParameters);
            fullParams = params;
        } else {
            if (mDefaultParameters != null) {
                fullParams = mDefaultParameters.clone();
            }
        }
        return fullParams;
    }

    /**
     * Converted to Volley's method ids by APIUtils.getMethodID when the request is built.
     */
    public enum Method {GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH}

}
