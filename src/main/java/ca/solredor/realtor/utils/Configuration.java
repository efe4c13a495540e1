/*
 * Gives the app its server URLs, sign-in key and developer-mode flag from a single instance tied
 * to the application context. Each getter reads the saved preference and falls back to the bundled
 * resource string only when the preference is null, so a saved empty string is still used. The
 * setters write the preference, and the next getter call returns the new value. NamedValues pairs
 * two resource arrays, labels and values, into the choices a developer screen can list and match
 * against the saved value.
 */
package ca.solredor.realtor.utils;

import android.content.Context;

import java.util.ArrayList;

import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;

/**
 * Server URLs and the sign-in key. The values that DeveloperActivity saves in CREAPreference take
 * precedence over the defaults of res/values/config.xml, which point at the API server of this
 * machine.
 */
public class Configuration {

    private static Configuration sInstance;

    private final Context mContext;

    private Configuration(Context context) {
        mContext = context;
    }

    /**
     * Built on the first call from the application context, so it does not hold on to any screen.
     */
    public static Configuration getInstance() {
        if (sInstance == null) {
            sInstance = new Configuration(CreaApplication.getAppContext());
        }
        return sInstance;
    }

    private CREAPreference getPreference() {
        return CREAPreference.getInstance(mContext);
    }

    public String getAppUrl() {
        String url = getPreference().getApiUrl();
        return url != null ? url : mContext.getString(R.string.config_app_url);
    }

    public void setAppUrl(String url) {
        getPreference().saveApiUrl(url);
    }

    public String getAnalyticsUrl() {
        String url = getPreference().getAnalyticsUrl();
        return url != null ? url : mContext.getString(R.string.config_analytics_url);
    }

    /**
     * This URL has no saved override and always comes from the resources.
     */
    public String getPlacesUrl() {
        return mContext.getString(R.string.config_places_url);
    }

    public String getGigyaKey() {
        String key = getPreference().getGigyaApiKey();
        return key != null ? key : mContext.getString(R.string.config_gigya_key);
    }

    public void setGigyaKey(String key) {
        getPreference().saveGigyaApiKey(key);
    }

    public boolean isDeveloperMode() {
        return getPreference().isDeveloperMode();
    }

    public void setDeveloperMode(boolean enabled) {
        getPreference().setDeveloperMode(enabled);
    }

    /**
     * The app URLs the developer screen offers.
     */
    public NamedValues getURLs() {
        return new NamedValues(mContext.getResources().getStringArray(R.array.config_url_names),
                mContext.getResources().getStringArray(R.array.config_url_values));
    }

    public NamedValues getGigyaKeys() {
        return new NamedValues(mContext.getResources().getStringArray(R.array.config_gigya_key_names),
                mContext.getResources().getStringArray(R.array.config_gigya_key_values));
    }

    public static class NamedValue {
        private final String key;
        private final String value;

        NamedValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Choices in the order of their labels.
     */
    public static class NamedValues extends ArrayList<NamedValue> {

        /**
         * The arrays are paired by index: values must be at least as long as keys, or the loop
         * throws.
         */
        NamedValues(String[] keys, String[] values) {
            for (int i = 0; i < keys.length; i++) {
                add(new NamedValue(keys[i], values[i]));
            }
        }

        /**
         * Returns -1 when the value is not among the choices, e.g. a URL saved by hand.
         */
        public int getIndexForValue(String value) {
            for (int i = 0; i < size(); i++) {
                if (get(i).getValue().equals(value)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Labels come out in the list's order, so an index from getIndexForValue points at the
         * matching label.
         */
        public String[] toKeyArray() {
            String[] keys = new String[size()];
            for (int i = 0; i < size(); i++) {
                keys[i] = get(i).key;
            }
            return keys;
        }
    }
}
