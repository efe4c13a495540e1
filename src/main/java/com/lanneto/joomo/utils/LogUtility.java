/*
 * Forwards info and error messages, with their tag and throwable, to android.util.Log unchanged.
 */
package com.lanneto.joomo.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class LogUtility {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
