// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize.android;

import com.gigya.socialize.GSObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's side of the accounts: the accounts live at the sign-in service (the replacement API
 * server stands in for it, stubs/server/stubserver/SignIn.java). Each request is a form POST to
 * {service}/{method} (a provider login goes to socialize.login), objects as JSON text, with the
 * session's token as oauth_token; the JSON answer comes back as a GSObject. When the service
 * cannot be reached the answer is error 500026, as the SDK gives without a network.
 */
final class GSAccountStore {

    private GSAccountStore() {
    }

    /** Runs on a worker thread: it waits for the service. */
    static GSObject handle(String method, GSObject params, GSSession session, String apiKey, String serviceUrl) {
        try {
            StringBuilder form = new StringBuilder("apiKey=").append(encode(apiKey == null ? "" : apiKey));
            if (session.getToken() != null) {
                form.append("&oauth_token=").append(encode(session.getToken()));
            }
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(params.toJsonString()).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                form.append('&').append(encode(e.getKey())).append('=')
                        .append(encode(v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString()));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(serviceUrl + ("login".equals(method) ? "socialize.login" : method)).openConnection();
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return (GSObject) value(new JsonParser().parse(body.toString("UTF-8")));
        } catch (Exception e) {
            GSObject o = new GSObject();
            o.put("errorCode", 500026);
            o.put("errorMessage", "Network error");
            o.put("errorDetails", String.valueOf(e));
            return o;
        }
    }

    private static String encode(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** JSON object to GSObject, array to list, number to Long or Double. */
    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            GSObject o = new GSObject();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                o.put(entry.getKey(), value(entry.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) {
                list.add(value(item));
            }
            return list;
        }
        JsonPrimitive p = (JsonPrimitive) e;
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String n = p.getAsString();
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) p.getAsDouble() : (Object) p.getAsLong();
        }
        return p.getAsString();
    }
}
