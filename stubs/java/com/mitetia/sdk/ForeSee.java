// Stand-in for the ForeSee survey SDK facade (not served here), written from its callers.
package com.mitetia.sdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what the app reports (custom values and significant event counts) and never shows a
 * survey: checkIfEligibleForSurvey only counts the checks.
 */
public final class ForeSee {
    private static final Map<String, String> cppValues = new HashMap<>();
    private static final Map<String, Integer> eventCounts = new HashMap<>();
    private static Application application;
    private static int eligibilityChecks;

    private ForeSee() {
    }

    public static synchronized void start(Application app) {
        application = app;
    }

    public static synchronized void addCPPValue(String key, String value) {
        cppValues.put(key, value);
    }

    public static synchronized void incrementSignificantEventCountWithKey(String key) {
        Integer count = eventCounts.get(key);
        eventCounts.put(key, count == null ? 1 : count + 1);
    }

    public static synchronized void checkIfEligibleForSurvey() {
        eligibilityChecks++;
    }
}
