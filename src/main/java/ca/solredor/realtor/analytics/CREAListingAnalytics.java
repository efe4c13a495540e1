package ca.solredor.realtor.analytics;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import ca.solredor.creaservice.core.analytics.ReportAnalyticsRequest;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.utils.CREAPreference;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;

/**
 * Reports what a user does with a listing (view, favorite, photo, tour, email_friend,
 * email_realtor, email_office, phone_agent, website_agent, website_office, openhouse_calendar)
 * to the analytics server's LogEvents call, one request per event.
 */
public class CREAListingAnalytics {

    private static final String TAG = "CREAListingAnalytics";

    private static CREAListingAnalytics mInstance;

    private final Context mContext;

    private CREAListingAnalytics(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context only, so the instance outlives no screen.
     */
    public static synchronized CREAListingAnalytics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CREAListingAnalytics(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Also tells the server whether a live stream open house of the listing is running now.
     */
    public void reportAnalytics(Listing listing, String eventType) {
        if (listing == null) {
            return;
        }
        boolean activeOpenHouse = listing.OpenHouse != null && !listing.OpenHouse.isEmpty()
                && listing.getActiveLiveStreamOpenHouse() != null;
        reportAnalytics(listing.Id, eventType, String.valueOf(activeOpenHouse));
    }

    public void reportAnalytics(String listingId, String eventType) {
        reportAnalytics(listingId, eventType, null);
    }

    /**
     * A listing event without its listing means nothing to the server, so none is sent then.
     */
    private void reportAnalytics(String listingId, String eventType, String activeOpenHouse) {
        if (!TextUtils.isEmpty(listingId)) {
            send(listingId, null, eventType, activeOpenHouse);
        }
    }

    /**
     * The request is not tied to a screen: leaving the screen does not cancel it, and its answer
     * is only logged. CREAAnalytics sends its screen and event reports through here too, with the
     * screen as the destination.
     */
    void send(String listingId, String destinationId, final String eventType, String activeOpenHouse) {
        ReportAnalyticsRequest request = new ReportAnalyticsRequest();
        ReportAnalyticsRequest.AnalyticsParameters parameters = request.new AnalyticsParameters();
        parameters.setListingID(listingId);
        parameters.setDestinationID(destinationId);
        parameters.setEventType(eventType);
        parameters.setUUID(getAnalyticsId());
        // Culture ids are the app language plus one: 1 English, 2 French.
        parameters.setLanguageId(String.valueOf(CREAPreference.getInstance(mContext).getDefaultLanguage() + 1));
        parameters.setActiveOpenHouse(activeOpenHouse);
        request.setAnalyticsParameters(parameters);
        request.request(null, new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, eventType + " reported");
            }
        }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGLobally, String msg, int errorCode, String response) {
                Log.d(TAG, eventType + " not reported: " + errorCode + " " + msg);
            }
        }, null);
    }

    /**
     * Same id as the e-mail forms send: the device's Android ID for guests, the account UID once
     * signed in.
     */
    private String getAnalyticsId() {
        Consumer consumer = Consumer.getCurrent(mContext);
        if (consumer.isGuest()) {
            return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return consumer.UID;
    }
}
