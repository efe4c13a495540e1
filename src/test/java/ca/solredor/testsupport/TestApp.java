package ca.solredor.testsupport;

import ca.solredor.creaservice.core.requests.placesapi.PlacesAutoCompleteRequest;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.utils.CREAPreference;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as it starts, with its servers set to the replacement server that the tests start, the
 * way the developer screen sets them. The app's singletons outlive a test inside Robolectric's
 * sandbox, so each start clears them first.
 */
public class TestApp extends CreaApplication {

    private static final String[] SINGLETONS = {
            "ca.solredor.creaservice.core.model.social.Consumer",
            "ca.solredor.creaservice.core.CreaLoginManager",
            "ca.solredor.realtor.utils.CREAPreference",
            "ca.solredor.realtor.utils.Configuration",
            "ca.solredor.realtor.utils.BigDataHelper",
            "ca.solredor.realtor.analytics.CREAAnalytics",
            "ca.solredor.realtor.analytics.CREAListingAnalytics",
            "ca.solredor.realtor.fragments.HomeFragment",
            "ca.solredor.realtor.fragments.SearchMapFragment",
            "com.lanneto.joomo.joomo.JoomoManager",
            "com.lanneto.joomo.location.LocationManager",
            "com.j256.ormlite.android.apptools.OpenHelperManager",
    };

    @Override
    public void onCreate() {
        clearSingletons();
        String url = Api.server().getBaseUrl();
        CREAPreference.getInstance(this).saveApiUrl(url);
        CREAPreference.getInstance(this).saveAnalyticsUrl(url);
        super.onCreate();
        PlacesAutoCompleteRequest.sPlacesUrl = url + "maps/api/place/";
    }

    private static void clearSingletons() {
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != String.class) {
                        field.setAccessible(true);
                        if (field.getType() == int.class) {
                            field.setInt(null, 0);
                        } else if (field.getType() == boolean.class) {
                            field.setBoolean(null, false);
                        } else if (!field.getType().isPrimitive()) {
                            field.set(null, null);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
