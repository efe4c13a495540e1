package ca.solredor.testsupport;

import ca.solredor.creaservice.core.requests.placesapi.PlacesAutoCompleteRequest;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.utils.CREAPreference;

import com.gigya.socialize.android.GSAPI;
import com.lanneto.joomo.location.LocationManager;

import java.lang.reflect.Field;

/**
 * The app as it starts, with its servers set to the replacement server that the tests start, the
 * way the developer screen sets them. The app's singletons outlive a test inside Robolectric's
 * sandbox, so each start clears them first.
 */
public class TestApp extends CreaApplication {

    private static final String[] SINGLETONS = {
            "ca.solredor.creaservice.core.model.social.Consumer#instance",
            "ca.solredor.creaservice.core.CreaLoginManager#instance",
            "ca.solredor.realtor.utils.CREAPreference#mPref",
            "ca.solredor.realtor.utils.Configuration#sInstance",
            "ca.solredor.realtor.utils.BigDataHelper#mInstance",
            "ca.solredor.realtor.analytics.CREAAnalytics#mInstance",
            "ca.solredor.realtor.analytics.CREAListingAnalytics#mInstance",
            "ca.solredor.realtor.fragments.SearchMapFragment#StaticThis",
            "com.lanneto.joomo.joomo.JoomoManager#sJoomoManager",
            "com.lanneto.joomo.location.LocationManager#sLocationManager",
            "com.j256.ormlite.android.apptools.OpenHelperManager#helper",
            "com.j256.ormlite.android.apptools.OpenHelperManager#instanceCount",
            "com.gigya.socialize.android.GSAPI#instance",
            "org.greenrobot.eventbus.EventBus#defaultInstance",
    };

    @Override
    public void onCreate() {
        clearSingletons();
        String url = Api.server().getBaseUrl();
        // A start after the developer screen saved another server keeps that server.
        if (CREAPreference.getInstance(this).getApiUrl() == null) {
            CREAPreference.getInstance(this).saveApiUrl(url);
            CREAPreference.getInstance(this).saveAnalyticsUrl(url);
        }
        // The sign-in service's requests go to the same server.
        GSAPI.getInstance().initialize(this, null, "localhost:" + Api.server().getPort());
        super.onCreate();
        PlacesAutoCompleteRequest.sPlacesUrl = url + "maps/api/place/";
    }

    private static void clearSingletons() {
        try {
            for (String singleton : SINGLETONS) {
                String[] name = singleton.split("#");
                Field field = Class.forName(name[0]).getDeclaredField(name[1]);
                field.setAccessible(true);
                // The last test's location request ends, so its timeout reaches no screen of this one.
                if (field.get(null) instanceof LocationManager) {
                    ((LocationManager) field.get(null)).deactivate();
                }
                if (field.getType() == int.class) {
                    field.setInt(null, 0);
                } else {
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
