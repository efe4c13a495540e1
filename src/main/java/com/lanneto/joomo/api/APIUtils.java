package com.lanneto.joomo.api;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers of APIRequest: Volley method ids and the encoding of params as a query string or body.
 */
public class APIUtils {

    public static int getMethodID(APIManager.Method method) {
        switch (method) {
            case POST:
                return Request.Method.POST;
            case PUT:
                return Request.Method.PUT;
            case DELETE:
                return Request.Method.DELETE;
            case HEAD:
                return Request.Method.HEAD;
            case OPTIONS:
                return Request.Method.OPTIONS;
            case TRACE:
                return Request.Method.TRACE;
            case PATCH:
                return Request.Method.PATCH;
            default:
                return Request.Method.GET;
        }
    }

    /**
     * Joins entries as key=value with "&" between them; values are URL-encoded, keys are not. The
     * last entry is written as a bare key when its value is empty, so a whole body passed as one
     * key goes out as given.
     */
    public static String combineParams(Map<String, String> params) {
        StringBuilder output = new StringBuilder();
        Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> param = i.next();
            String value = param.getValue() == null ? "" : param.getValue();
            output.append(param.getKey());
            try {
                if (i.hasNext()) {
                    output.append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                } else if (value.length() > 0) {
                    output.append("=").append(URLEncoder.encode(value, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return output.toString();
    }

    public static String convertByteToString(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
