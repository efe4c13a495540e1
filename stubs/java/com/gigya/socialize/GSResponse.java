// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize;

/**
 * The answer to one request. Everything lives in the data object, the error code and message
 * included ("errorCode", "errorMessage"), so getInt("errorCode", -1) and getErrorCode() agree.
 */
public class GSResponse {
    private final String method;
    private final GSObject data;

    public GSResponse(String method, GSObject data) {
        this.method = method;
        this.data = data != null ? data : new GSObject();
    }

    public int getErrorCode() {
        return data.getInt("errorCode", 0);
    }

    public String getErrorMessage() {
        return data.getString("errorMessage", "");
    }

    public GSObject getData() {
        return data;
    }

    public String getString(String key, String defaultValue) {
        return data.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return data.getInt(key, defaultValue);
    }

    @Override
    public String toString() {
        return method + " " + data.toJsonString();
    }
}
