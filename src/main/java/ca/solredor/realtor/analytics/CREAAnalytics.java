package ca.solredor.realtor.analytics;

import android.content.Context;
import android.util.Log;

import ca.solredor.creaservice.core.responses.PropertyDetailsResponse;

/**
 * Usage tracking of screens and events (screen name, category, action, label). The analytics
 * server's LogEvents call only carries listing events, which CREAListingAnalytics sends, so these
 * stay on the device: each one is written to the log under this class's tag.
 */
public class CREAAnalytics {

    private static final String TAG = "CREAAnalytics";

    private static CREAAnalytics mInstance;

    private CREAAnalytics() {
    }

    /**
     * One tracker for the whole app; the context is not kept.
     */
    public static synchronized CREAAnalytics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CREAAnalytics();
        }
        return mInstance;
    }

    /**
     * A screen, or a step on one, was shown.
     */
    public void screen(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    /**
     * Something was done on a screen. The screen name may be empty when the event stands alone.
     */
    public void event(String screenName, String category, String action, String label) {
        Log.d(TAG, "event: " + screenName + " | " + category + " | " + action + " | " + label);
    }

    /**
     * An event about the listing shown in detail, carrying its id and reference number.
     */
    public void eventListingInfo(String screenName, String category, String action, PropertyDetailsResponse listing) {
        Log.d(TAG, "event: " + screenName + " | " + category + " | " + action + " | listing "
                + listing.Id + " (" + listing.MlsNumber + ")");
    }
}
