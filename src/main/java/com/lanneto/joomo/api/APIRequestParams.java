/*
 * An ordered string key-value set used as request params. Insertion order decides the encoded
 * order, and a repeated key keeps its first position but takes the new value.
 */
package com.lanneto.joomo.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class APIRequestParams {

    private LinkedHashMap<String, String> mParamters = new LinkedHashMap<>();

    public APIRequestParams() {
    }

    public void clear() {
        mParamters.clear();
    }

    public void setParam(String key, String value) {
        mParamters.put(key, value);
    }

    public void addParams(APIRequestParams params) {
        if (params != null) {
            mParamters.putAll(params.getParamters());
        }
    }

    public String getParam(String key) {
        return mParamters.get(key);
    }

    /**
     * Returns the live internal map, so a caller's edits change this object.
     */
    public Map<String, String> getParamters() {
        return mParamters;
    }

    /**
     * Copies the entries into a new map, so later edits to either object do not affect the other.
     */
    @Override
    public APIRequestParams clone() {
        APIRequestParams params = new APIRequestParams();
        params.addParams(this);
        return params;
    }
}
