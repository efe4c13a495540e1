package ca.solredor.realtor.analytics;

import android.content.Context;

import ca.solredor.creaservice.core.responses.PropertyDetailsResponse;

/**
 * Usage tracking of screens and events, reported to the analytics server's LogEvents call like the
 * listing events: the screen goes as the destination and the action as the event type.
 */
public class CREAAnalytics {

    private static CREAAnalytics mInstance;

    private final CREAListingAnalytics mReporter;

    private CREAAnalytics(Context context) {
        mReporter = CREAListingAnalytics.getInstance(context);
    }

    /**
     * One tracker for the whole app.
     */
    public static synchronized CREAAnalytics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CREAAnalytics(context);
        }
        return mInstance;
    }

    /**
     * A screen, or a step on one, was shown.
     */
    public void screen(String screenName) {
        mReporter.send(null, screenName, "screen", null);
    }

    /**
     * Something was done on a screen. The screen name may be empty when the event stands alone.
     */
    public void event(String screenName, String category, String action, String label) {
        mReporter.send(null, screenName, action, null);
    }

    /**
     * An event about the listing shown in detail.
     */
    public void eventListingInfo(String screenName, String category, String action, PropertyDetailsResponse listing) {
        mReporter.send(listing.Id, screenName, action, null);
    }
}
