/*
 * A Volley StringRequest that carries its own header map and parameter set. It encodes params into
 * the body, and for GET into the URL through identifier. Failures go first to an optional global
 * listener and then to the error listener. setRequestParams must run after construction, because
 * it fixes identifier, which getUrl returns for GET. Cancellation suppresses both success and
 * error delivery.
 */
package com.lanneto.joomo.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

class APIRequest extends StringRequest implements CancelableAPIRequest {

	private final APIResponseErrorListener mErrorListener;
	private final APIResponseGlobalErrorListener mGlobalErrorListener;
	private Map<String, String> mHeader;
	private String identifier;
	private APIRequestParams mParams;

	public APIRequest(APIManager.Method method,
                      String url,
                      APIResponseListener listener,
                      APIResponseErrorListener errorListener,
                      APIResponseGlobalErrorListener globalErrorListener) {
		// The Volley error listener is null because errors are routed by the deliverError override
		// instead.
		super(APIUtils.getMethodID(method), url, listener, null);
		// Starts as the raw URL so that getUrl already works for GET before any params are set.
		this.identifier = url;
		this.mErrorListener = errorListener;
		this.mGlobalErrorListener = globalErrorListener;
	}

	public void setHeader(Map<String, String> mHeader) {
		this.mHeader = mHeader;
	}

	/**
	 * Returns the live map inside mParams, or null when none were set; getBody treats null and
	 * empty the same.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = null;
		if (mParams != null)
			params = mParams.getParamters();
		return params;
	}

	/**
	 * A non-null header map replaces the base headers entirely rather than merging with them.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> header = super.getHeaders();
		if (mHeader != null)
			header = mHeader;
		return header;
	}

	/**
	 * For GET the URL is identifier, which setRequestParams built from the URL plus the encoded
	 * params.
	 */
	@Override
	public String getUrl() {
		if (getMethod() == Method.GET) {
			return identifier;
		}
		return super.getUrl();
	}

	/**
	 * Encodes params with APIUtils.combineParams, and drops the trailing '=' from a raw JSON or
	 * XML payload so the body is only the payload. With no params it falls back to the
	 * StringRequest body.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		Map<String, String> params = getParams();
		if (params != null && params.size() > 0) {
			String combinedParams = APIUtils.combineParams(params);
			if (checkIsScript(combinedParams)) {
				combinedParams = combinedParams.substring(0, combinedParams.length() - 1);
			}
			return combinedParams.getBytes();
		}
		return super.getBody();
	}

	// A raw JSON or XML body passed as a key with no value ends with a trailing "="
	private boolean checkIsScript(String combinedParams) {
		// Example: "a=1" fails because its last '=' is at index 1, not 2, while "{...}=" and
		// "<a/>=" pass once that '=' is removed.
		if (TextUtils.isEmpty(combinedParams) || combinedParams.lastIndexOf("=") != combinedParams.length() - 1)
			return false;
		combinedParams = combinedParams.substring(0, combinedParams.length() - 1);
		boolean json = combinedParams.startsWith("{") && combinedParams.endsWith("}");
		boolean xml = combinedParams.startsWith("<") && combinedParams.endsWith(">");

		return json || xml;
	}

	@Override
	public void deliverError(VolleyError volleyError) {
		// Nothing is delivered after cancel. When there is no global listener only the error
		// listener is called.
		if (!isCanceled()) {
			String msg = volleyError.getMessage();
			int statusCode = 0;
			String error = null;
			if (volleyError.networkResponse != null) {
				statusCode = volleyError.networkResponse.statusCode;
				error = APIUtils.convertByteToString(volleyError.networkResponse.data);
			}
			boolean isHandled = false;
			// Only a global listener that is also an Activity gets the error type mapped to
			// ERROR_CODES. NoConnectionError is tested before NetworkError because it is a
			// subclass of it. Other global listeners get the HTTP status, or 0 when there is no
			// response.
			if (mGlobalErrorListener instanceof Activity) {
				if (volleyError instanceof TimeoutError) {
					isHandled = mGlobalErrorListener.onGlobalError(msg, ERROR_CODES.TIMEOUT.code, error);
				} else if (volleyError instanceof NoConnectionError) {
					isHandled = mGlobalErrorListener.onGlobalError(msg, ERROR_CODES.NO_CONNECTION.code, error);
				} else if (volleyError instanceof NetworkError) {
					isHandled = mGlobalErrorListener.onGlobalError(msg, ERROR_CODES.NETWORK.code, error);
				} else if (volleyError instanceof AuthFailureError) {
					isHandled = mGlobalErrorListener.onGlobalError(msg, ERROR_CODES.AUTH_FAILURE.code, error);
				} else if (volleyError instanceof ServerError) {
					isHandled = mGlobalErrorListener.onGlobalError(msg, ERROR_CODES.SERVER.code, error);
				} else if (volleyError instanceof ParseError) {
					isHandled = mGlobalErrorListener.onGlobalError(msg, ERROR_CODES.PARSE_ERROR.code, error);
                } else {
					isHandled = mGlobalErrorListener.onGlobalError(msg, statusCode, error);
				}
			} else if (mGlobalErrorListener != null) {
				isHandled = mGlobalErrorListener.onGlobalError(msg, statusCode, error);
			}
			// isHandled stays false when there is no global listener.
			if (mErrorListener != null) {
				mErrorListener.onError(isHandled, msg, statusCode, error);
			}
		}
	}

	/**
	 * Applies the same cancel check as deliverError, on the success path.
	 */
	@Override
	protected void deliverResponse(String response) {
		if (!isCanceled())
			super.deliverResponse(response);
	}

	/**
	 * On GET, getUrl() returns the current identifier, so each call appends the encoded params to
	 * whatever the previous call left. An AuthFailureError from getBody is printed and leaves
	 * identifier unchanged.
	 */
	public void setRequestParams(APIRequestParams mParams) {
		this.mParams = mParams;
		try {
			if (mParams == null || mParams.getParamters().isEmpty()) {
				identifier = getUrl();
			} else {
				identifier = getUrl() + new String(getBody());
				Log.d("Request URL", identifier);
			}
		} catch (AuthFailureError authFailureError) {
			authFailureError.printStackTrace();
		}
	}

	@Override
	public void cancelRequest() {
		cancel();
	}
}
