/*
 * Stateless static helpers for the keyboard, the app's version and label, today's date and word
 * capitalisation.
 */
package com.lanneto.joomo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    public static void hideKeyboad(Context context, View view) {
        // Either argument being null makes this a no-op.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view only for its window token and passes no flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version rather than an exception.
            return "";
        }
    }

    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Today's date as MM/dd/yyyy, the form of the saved-search dates.
     */
    public static String getTimestamp() {
        // Uses the device's default time zone; Locale.US keeps the digits and field order fixed
        // whatever the user's language.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    }

    /**
     * Upper-cases the first letter of each word: "12 main street" gives "12 Main Street".
     */
    public static String capitalizeFirstChar(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            // Only whitespace starts a word, so "north-east" gives "North-east"; the first
            // character is always upper-cased.
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
