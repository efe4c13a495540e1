/*
 * Volley success callback receiving the body as a String; skipped after cancel.
 */
package com.lanneto.joomo.api;

import com.android.volley.Response;

public interface APIResponseListener extends Response.Listener<String> {

}
