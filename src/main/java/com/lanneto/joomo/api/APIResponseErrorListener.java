/*
 * Receives every uncancelled failure, with the global listener's handled flag, or false.
 */
package com.lanneto.joomo.api;

public interface APIResponseErrorListener {

    void onError(boolean isHandledGLobally, String msg, int errorCode, String response);

}
