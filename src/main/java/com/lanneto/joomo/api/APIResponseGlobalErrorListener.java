/*
 * Returning true marks an error handled; the error listener then receives that flag.
 */
package com.lanneto.joomo.api;

public interface APIResponseGlobalErrorListener {

    boolean onGlobalError(String msg, int errorCode, String response);

}
