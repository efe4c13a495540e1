// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize;

/** Receives the answer to a request, on the main looper. */
public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
