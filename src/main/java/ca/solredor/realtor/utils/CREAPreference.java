/*
 * Keeps the app's user settings, flags and counters as key/value entries through the inherited get
 * and put helpers, and hands out one shared instance through getInstance. Most members are a
 * getter and setter pair over one key, with a fixed fallback when the key is absent. A few encode
 * a whole model object as JSON with Gson and either rebuild it or return built-in defaults. Each
 * of the six put methods is overridden to post a PrefUpdatedEvent carrying the written key on the
 * default EventBus, so every setter here also notifies subscribers. The sign-in lockout, the
 * upgrade check and the app mode combine several keys, or the package manager and analytics,
 * through the static context recorded by getInstance.
 */
package ca.solredor.realtor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.model.MortgageAffordabilityDefault;
import ca.solredor.realtor.model.MortgageCalculatorDefault;
import ca.solredor.realtor.model.MortgageLandDefault;
import ca.solredor.realtor.model.PropertyTourDefault;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.ForeignCollection;
import com.lanneto.joomo.utils.PreferenceHelper;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class CREAPreference extends PreferenceHelper {

    /**
     * Key names. The public ones can also be used by code outside this class; the private ones are
     * reachable only through the accessor methods below.
     */
    public final String SHOWN_INTRO = "shown_intro";
    public final String RESOURCES_HASHCODE = "resources_hashcode";
    public final String LOOKUPS_HASHCODE = "lookups_hashcode";
    public final String LOCATION_POPUP = "location_popup";

    /**
     * K,V : first name
     */
    private final String EMAIL_SENDER_NAME = "email_name";
    /**
     * K,V : last name
     */
    private final String EMAIL_SENDER_LAST_NAME = "email_last_name";
    /**
     * K,V : email address
     */
    private final String EMAIL_SENDER_EMAILADDRESS = "email_address";
    /**
     * K,V : realtor contact first name
     */
    private final String EMAIL_REALTOR_SENDER_FIRST_NAME = "email_realtor_first_name";
    /**
     * K,V : realtor contact last name
     */
    private final String EMAIL_REALTOR_SENDER_LAST_NAME = "email_realtor_last_name";
    /**
     * K,V : realtor contact email address
     */
    private final String EMAIL_REALTOR_SENDER_EMAIL = "email_realtor_email_address";
    /**
     * K,V : realtor contact preffered method of communication - email
     */
    private final String EMAIL_REALTOR_PREFFERED_EMAIL = "email_realtor_preffered_email";
    /**
     * K,V : realtor contact preffered method of communication - phone
     */
    private final String EMAIL_REALTOR_PREFFERED_PHONE = "email_realtor_preffered_phone";
    /**
     * K,V : realtor contact phone number
     */
    private final String EMAIL_REALTOR_PHONE_NUMBER = "email_realtor_phone";
    /**
     * K,V : realtor contact status
     */
    private final String EMAIL_REALTOR_STATUS = "email_realtor_status";
    /**
     * K,V : realtor contact include/exclude showing record
     */
    private final String EMAIL_REALTOR_SHOWING = "email_realtor_showing";
    /**
     * K,V : realtor contact include/exclude working with other realtor record
     */
    private final String EMAIL_REALTOR_WORKING = "email_realtor_working";
    /**
     * K,V : realtor contact allow curent location permission
     */
    private final String EMAIL_REALTOR_LOCATION = "email_realtor_location";

    /**
     * Holds the tax script as plain text, stored verbatim by saveMortgageLandTransferJS and
     * returned as an empty string when nothing was saved.
     */
    public final String MORTGAGE_LAND_TRANSFER_JS = "mortgage_land_transfer";

    public final String DEFAULT_LANGUAGE = "language";
    public final String DEFAULT_INITIAL_VIEW = "initial_view";
    public final String DEFAULT_INITIAL_SORT = "default_initial_sort";
    public final String DEFAULT_INITIAL_VIEW_WEB = "default_initial_view_web";
    public final String DEFAULT_INITIAL_SORT_WEB_RES = "default_initial_sort_web_res";
    public final String DEFAULT_INITIAL_SORT_WEB_COM = "default_initial_sort_web_com";
    public final String DEFAULT_INITIAL_HOME_WEB = "default_initial_home_web";
    public final String DEFAULT_MEASUREMENT = "measurement";
    public final String DEFAULT_SEARCH_RADIUS = "search_radius";
    public final String DEFAULT_SEARCH_FILTER = "search_filter";
    public final String DEFAULT_PROPERTY_TOUR_STARTING_ADDRESS = "property_tour_starting_address";
    public final String DEFAULT_MORTGAGE_CALCULATOR_VALUES = "mortgage_calculator_values";
    public final String REALTOR_INJECTION_COUNTER = "realtor_injection_counter";

    public final String TOOLTIP_PROPERTY_NOTE = "tooltip_property_note";
    public final String TOOLTIP_PROPERTY_SWIPE = "tooltip_property_swipe";
    public final String TOOLTIP_HOME = "tooltip_home";
    public final String TOOLTIP_MORTGAGE = "tooltip_mortgage";
    public final String TOOLTIP_PROPERTY_FAVOURITE = "tooltip_property_favourite";
    public final String TOOLTIP_MAP_3DOTS = "tooltip_3dots";

    public final String KEYWORD_ENGLISH = "keyword_english";
    public final String KEYWORD_FRENCH = "keyword_french";

    /**
     * Unlike most keys, this one is static. isQuickFilterIntroNeeded falls back to true, so the
     * intro counts as needed until setQuickFilterIntroNeede(false) is called.
     */
    private static final String SHOW_QUICK_FILTER_INTRO = "show_quick_filter_intro";

    public final String REALTOR_FNAME = "realtor_first_name";
    public final String REALTOR_LNAME = "realtor_last_name";
    public final String OFFICE_NAME = "office_name";
    public final String LAUNCH_COUNTER = "launch_counter";
    public final String HOME_LAUNCH_COUNTER = "home_launch_counter";
    /**
     * isFirstRun falls back to true and isSecondRun to false. A fresh store therefore reports a
     * first run and not a second one until setFirstRun or setSecondRun writes these keys.
     */
    public final String FIRST_RUN = "first_run_crea";
    public final String SECOND_RUN = "second_run_crea";

    public final String APP_NEEDS_TO_RESTART = "app_needs_to_restart";

    public final String LAST_VERSION = "version_last";

    /**
     * Stores a boolean rather than a MODE value: true means RESIDENTIAL and false means
     * COMMERCIAL. An absent key reads as residential in getMode.
     */
    public static final String APP_MODE = "app_mode_residential";

    // Last known location
    public final String LOCATION_LATITUDE_LAST = "location_latitude_last";
    public final String LOCATION_LONGITUDE_LAST = "location_longitude_last";
    /**
     * Plain flag read by getFirstRunAfterUpdate, falling back to false. It is independent of the
     * version comparison done by isFirstTimeRunAfterUpgrade.
     */
    private final String FIRST_RUN_AFTER_UPDATE = "first_run_update";

    /**
     * Keys for service URLs, an API key and the developer switch. Their string getters fall back
     * to null rather than "", so a value that was never saved can be told apart from an empty one.
     */
    private final String API_URL_KEY = "CREA_API_URL_KEY";
    private final String GIGYA_KEY = "CREA_GIGYA_KEY";
    private final String ANALYTICS_URL_KEY = "CREA_ANALYTICS_URL_KEY";
    private final String DEVELOPER_MODE_KEY = "DEVELOPER_MODE_KEY";

    /**
     * Every instance passes the same store name to the superclass. The constructor does not set
     * the static mContext; only getInstance does, and the version, location-default, search-filter
     * and mode methods read that field.
     */
    public CREAPreference(Context context) {
        super(context, "crea_pref");
    }

    /**
     * Public static shared instance, plus the context recorded when it was built. Both stay set
     * until something reassigns them.
     */
    public static CREAPreference mPref;
    public static Context mContext;

    /**
     * Builds the instance lazily on the first call and records that call's context. Later calls
     * return the same object and ignore their context argument.
     */
    public static CREAPreference getInstance(Context context) {
        if (mPref == null) {
            mPref = new CREAPreference(context);
            mContext = context;
        }

        return mPref;
    }

    /**
     * Defaults to true, so the quick filter intro counts as needed until it is explicitly turned
     * off.
     */
    public boolean isQuickFilterIntroNeeded() {
        return getBoolean(SHOW_QUICK_FILTER_INTRO, true);
    }

    public void setQuickFilterIntroNeede(boolean bol) {
        putBoolean(SHOW_QUICK_FILTER_INTRO, bol);
    }


    /**
     * Overloaded name: the no-argument form reads the flag, falling back to false, while
     * introShown(boolean) writes it.
     */
    public boolean introShown() {
        return getBoolean(SHOWN_INTRO, false);
    }

    public void introShown(boolean shown) {
        putBoolean(SHOWN_INTRO, shown);
    }

    /**
     * Falls back to the string "0", not null, so callers can compare the stored hash without a
     * null check. getLookupsHashCode uses the same fallback.
     */
    public String getResourcesHashCode() {
        return getString(RESOURCES_HASHCODE, "0");
    }

    public void saveResourcesHashCode(String hashcode) {
        putString(RESOURCES_HASHCODE, hashcode);
    }

    public String getLookupsHashCode() {
        return getString(LOOKUPS_HASHCODE, "0");
    }

    public void saveLookupsHashCode(String hashcode) {
        putString(LOOKUPS_HASHCODE, hashcode);
    }

    /**
     * Falls back to false, so the location popup counts as not yet shown on a fresh store.
     */
    public boolean isLocationPopupShown() {
        return getBoolean(LOCATION_POPUP, false);
    }

    public void locationPopupShown(boolean shown) {
        putBoolean(LOCATION_POPUP, shown);
    }

    /**
     * The three sender getters fall back to an empty string. Each setter stores its argument under
     * its own key, whatever the parameter is called.
     */
    public String getEmailSenderName() {
        return getString(EMAIL_SENDER_NAME, "");
    }

    public void saveEmailSenderName(String firstname) {
        putString(EMAIL_SENDER_NAME, firstname);
    }

    public String getEmailSenderLastName() {
        return getString(EMAIL_SENDER_LAST_NAME, "");
    }

    public void saveEmailSenderLastName(String firstname) {
        putString(EMAIL_SENDER_LAST_NAME, firstname);
    }

    public String getEmailSenderAddress() {
        return getString(EMAIL_SENDER_EMAILADDRESS, "");
    }

    public void saveEmailSenderAddress(String firstname) {
        putString(EMAIL_SENDER_EMAILADDRESS, firstname);
    }

    /**
     * Takes a boxed Boolean that is unboxed for putBoolean, so a null argument throws a
     * NullPointerException before anything is written.
     */
    public void setSecondRun(Boolean first) {
        putBoolean(SECOND_RUN, first);
    }

    /**
     * getEmailRealtorSenderFirstName.
     * Description: get stored sender's first Name
     *
     * @return String
     */
    public String getEmailRealtorSenderFirstName() {
        // Falls back to an empty string, never null, when nothing was saved. The other
        // realtor-contact string getters below do the same.
        return getString(EMAIL_REALTOR_SENDER_FIRST_NAME, "");
    }

    /**
     * saveEmailRealtorSenderFirstName.
     * Description: save sender's first Name
     *
     * @param firstname String
     */
    public void saveEmailRealtorSenderFirstName(String firstname) {
        putString(EMAIL_REALTOR_SENDER_FIRST_NAME, firstname);
    }

    /**
     * getEmailRealtorSenderLastName.
     * Description: get stored sender's last Name
     *
     * @return String
     */
    public String getEmailRealtorSenderLastName() {
        return getString(EMAIL_REALTOR_SENDER_LAST_NAME, "");
    }

    /**
     * saveEmailRealtorSenderLastName.
     * Description: save sender's last Name
     *
     * @param lastname String
     */
    public void saveEmailRealtorSenderLastName(String lastname) {
        putString(EMAIL_REALTOR_SENDER_LAST_NAME, lastname);
    }

    /**
     * getEmailRealtorSenderAddress.
     * Description: get stored sender's email address
     *
     * @return String
     */
    public String getEmailRealtorSenderAddress() {
        return getString(EMAIL_REALTOR_SENDER_EMAIL, "");
    }

    /**
     * saveEmailRealtorSenderAddress.
     * Description: save sender's email address
     *
     * @param email String
     */
    public void saveEmailRealtorSenderAddress(String email) {
        putString(EMAIL_REALTOR_SENDER_EMAIL, email);
    }

    /**
     * getEmailRealtorPrefferedEmail.
     * Description: get stored sender's preffered method of communication
     *
     * @return boolean
     */
    public boolean getEmailRealtorPrefferedEmail() {
        // Email defaults to true, while the phone preference defaults to false. An untouched store
        // therefore prefers email only.
        return getBoolean(EMAIL_REALTOR_PREFFERED_EMAIL, true);
    }

    /**
     * setEmailRealtorPrefferedEmail.
     * Description: sets sender's preffered method of email communication.
     *
     * @param value boolean
     */
    public void setEmailRealtorPrefferedEmail(boolean value) {
        putBoolean(EMAIL_REALTOR_PREFFERED_EMAIL, value);
    }

    // preference to call/display phone
    public boolean getEmailRealtorPreferredPhone() {
        return getBoolean(EMAIL_REALTOR_PREFFERED_PHONE, false);
    }

    // preference to call/display phone
    public void setEmailRealtorPrefferedPhone(boolean value) {
        putBoolean(EMAIL_REALTOR_PREFFERED_PHONE, value);
    }

    /**
     * setEmailRealtorPhoneNumber.
     * Description: set sender's phone number
     *
     * @param value String
     */
    public void setEmailRealtorPhoneNumber(String value) {
        putString(EMAIL_REALTOR_PHONE_NUMBER, value);
    }

    /**
     * getEmailRealtorPhoneNumber.
     * Description: get sender's phone number
     *
     * @return
     */
    public String getEmailRealtorPhoneNumber() {
        return getString(EMAIL_REALTOR_PHONE_NUMBER, "");
    }

    /**
     * setEmailRealtorStatus.
     * Description: set sender's status
     *
     * @param value int
     */
    public void setEmailRealtorStatus(int value) {
        // Stores the raw int unchecked; getEmailRealtorStatus falls back to 0.
        putInteger(EMAIL_REALTOR_STATUS, value);
    }

    /**
     * getEmailRealtorStatus.
     * Description: gets user status.
     *
     * @return int
     */
    public int getEmailRealtorStatus() {
        return getInteger(EMAIL_REALTOR_STATUS, 0);
    }

    /**
     * getEmailRealtorShowing.
     * Description: get user showing status
     *
     * @return boolean
     */
    public boolean getEmailRealtorShowing() {
        // Showing and working both fall back to false, while the location flag at
        // getEmailRealtorLocation falls back to true.
        return getBoolean(EMAIL_REALTOR_SHOWING, false);
    }

    /**
     * setEmailRealtorShowing.
     * Description: set user showing status
     *
     * @param value boolean
     */
    public void setEmailRealtorShowing(boolean value) {
        putBoolean(EMAIL_REALTOR_SHOWING, value);
    }

    /**
     * setEmailRealtorWorking.
     * Description: excluding working with other realtors
     *
     * @param value boolean
     */
    public void setEmailRealtorWorking(boolean value) {
        putBoolean(EMAIL_REALTOR_WORKING, value);
    }

    /**
     * getEmailRealtorWorking.
     * Description: excluding working with realtor
     *
     * @return boolean
     */
    public boolean getEmailRealtorWorking() {
        return getBoolean(EMAIL_REALTOR_WORKING, false);
    }

    /**
     * setEmailRealtorLocation.
     * Description: sets whether the location permission is allowed.
     *
     * @param value boolean
     */
    public void setEmailRealtorLocation(boolean value) {
        putBoolean(EMAIL_REALTOR_LOCATION, value);
    }

    /**
     * getEmailRealtorLocation
     * Description: checks if the user allows us to detect his location
     *
     * @return boolean
     */
    public boolean getEmailRealtorLocation() {
        // Defaults to true, so location use counts as allowed until setEmailRealtorLocation(false)
        // is stored.
        return getBoolean(EMAIL_REALTOR_LOCATION, true);
    }

    /**
     * saveMortgageLandTransferJS.
     * Description: save the transfer tax javascript
     *
     * @param js String
     */
    public void saveMortgageLandTransferJS(String js) {
        putString(MORTGAGE_LAND_TRANSFER_JS, js);
    }

    /**
     * getMortgageLandTransferJS.
     * Description: return the stored transfer tax javascript
     *
     * @return
     */
    public String getMortgageLandTransferJS() {
        return getString(MORTGAGE_LAND_TRANSFER_JS, "");
    }

    /**
     * saveDefaultLanguage.
     * Description: Saves the default language preference
     *
     * @param location int
     */
    public void saveDefaultLanguage(int location) {
        // Stores the int as given with no range check; getDefaultLanguage falls back to 0.
        putInteger(DEFAULT_LANGUAGE, location);
    }

    /**
     * getDefaultLanguage
     * Description: gets the default language preference
     *
     * @return
     */
    public int getDefaultLanguage() {
        return getInteger(DEFAULT_LANGUAGE, 0);
    }

    /**
     * on first run after update;
     *
     * @return the stored first run after update flag
     */
    public boolean getFirstRunAfterUpdate() {
        // Falls back to false when the flag was never saved.
        return getBoolean(FIRST_RUN_AFTER_UPDATE, false);
    }

    public void saveFirstRunAfterUpdate(boolean value) {
        putBoolean(FIRST_RUN_AFTER_UPDATE, value);
    }

    /**
     * saveDefaultInitialView.
     * Description: Saves the default view the user will see
     *
     * @param location int
     */
    public void saveDefaultInitialView(int location) {
        putInteger(DEFAULT_INITIAL_VIEW, location);
    }

    /**
     * getDefaultInitialView
     * Description: gets the default view the user will see
     *
     * @return 0
     */
    public int getDefaultInitialView() {
        return 0;
    }

    /**
     * saveDefaultInitialSort.
     * Description: Saves the default sorting order.
     *
     * @param location int
     */
    public void saveDefaultInitialSort(int location) {
        // Stored unchecked; getDefaultInitialSort falls back to 0.
        putInteger(DEFAULT_INITIAL_SORT, location);
    }

    /**
     * getDefaultInitialSort
     * Description: gets the default sorting order
     *
     * @return
     */
    public int getDefaultInitialSort() {
        return getInteger(DEFAULT_INITIAL_SORT, 0);
    }

    /**
     * saveDefaultInitialViewWeb.
     * Description: Saves the default view in webview
     *
     * @param value int
     */
    public void saveDefaultInitialViewWeb(int value) {
        putInteger(DEFAULT_INITIAL_VIEW_WEB, value);
    }

    /**
     * getDefaultInitialViewWeb.
     * Description: gets the default view in webview.
     *
     * @return values
     */
    public int getDefaultInitialViewWeb() {
        // Falls back to 0, like each of the web view and sort getters below.
        return getInteger(DEFAULT_INITIAL_VIEW_WEB, 0);
    }

    /**
     * saveDefaultInitialSortWebRes.
     * Description: saves It stores the sort order for Residential mode.
     *
     * @param value Integer
     */
    public void saveDefaultInitialSortWebRes(int value) {
        // Residential and commercial sort orders use separate keys, and setMode writes neither of
        // them. Switching mode therefore keeps each mode's stored order.
        putInteger(DEFAULT_INITIAL_SORT_WEB_RES, value);
    }

    /**
     * getDefaultInitialSortWebRes
     * Description: return the residential sort
     *
     * @return int
     */
    public int getDefaultInitialSortWebRes() {
        return getInteger(DEFAULT_INITIAL_SORT_WEB_RES, 0);
    }

    /**
     * saveDefaultInitialSortWebCom.
     * Description: saves It stores the sort order for Commercial mode.
     *
     * @param value Integer
     */
    public void saveDefaultInitialSortWebCom(int value) {
        putInteger(DEFAULT_INITIAL_SORT_WEB_COM, value);
    }

    /**
     * getDefaultInitialSortWebCom
     * Description: return the commercial sort
     *
     * @return int
     */
    public int getDefaultInitialSortWebCom() {
        return getInteger(DEFAULT_INITIAL_SORT_WEB_COM, 0);
    }

    /**
     * saveDefaultInitialHomeWeb
     * Description: saves default webview home page
     *
     * @param value
     */
    public void saveDefaultInitialHomeWeb(int value) {
        putInteger(DEFAULT_INITIAL_HOME_WEB, value);
    }

    /**
     * getDefaultInitialHomeWeb
     * Description: get default webview home page
     *
     * @return int
     */
    public int getDefaultInitialHomeWeb() {
        // Falls back to 0 when no home page choice was saved.
        return getInteger(DEFAULT_INITIAL_HOME_WEB, 0);
    }

    /**
     * saveDefaultMeasurement
     * Description: saves user default measurement
     *
     * @param value
     */
    public void saveDefaultMeasurement(int value) {
        putInteger(DEFAULT_MEASUREMENT, value);
    }

    /**
     * getDefaultMeasurement
     * Description: gets user default measurement
     *
     * @return
     */
    public int getDefaultMeasurement() {
        // Falls back to 0; the int is stored as given.
        return getInteger(DEFAULT_MEASUREMENT, 0);
    }

    /**
     * Lockout state. LOGIN_TRIES counts failed sign-ins. TIMEOUT_CHECK holds the start time passed
     * to startLockoutTime, in the same milliseconds that checkIfLockedOut compares against.
     * TIMEOUT_STARTED_CHECK records whether that start was stamped.
     */
    public static final String LOGIN_TRIES = "login_tries";
    public static final String TIMEOUT_CHECK = "timeout_check";
    public static final String TIMEOUT_STARTED_CHECK = "timeout_started_check";

    /**
     * Read-modify-write: it reads the count (0 when absent) and stores it plus one, which also
     * posts an update event. Once ten increments have accumulated, checkIfLockedOut starts
     * measuring the lockout window.
     */
    public void incrementSiginTries() {
        putInteger(LOGIN_TRIES, getSigninTries() + 1);
    }

    /**
     * Called by checkIfLockedOut when the window is over, so the count starts again from 0. It
     * writes only LOGIN_TRIES.
     */
    public void resetSigninTries() {
        putInteger(LOGIN_TRIES, 0);
    }

    public int getSigninTries() {
        return getInteger(LOGIN_TRIES, 0);
    }

    /**
     * Stores the radius as given under DEFAULT_SEARCH_RADIUS.
     */
    public void saveDefaultSearchRadius(int value) {
        putInteger(DEFAULT_SEARCH_RADIUS, value);
    }

    public int getDefaultSearchRadius() {
        return 0;
    }

    /**
     * getDefaultSearchFilter
     * Description: returns the user default search filters.
     *
     * @return
     */
    public SearchFilter getDefaultSearchFilter(boolean useDefault) {

        // Delegates to CREAUtils with the static context recorded by getInstance and the literal
        // "LISTING_ID".
        return CREAUtils.getDefaultSearchFilter(mContext, "LISTING_ID");

    }

    /**
     * saveDefaultSearchFilter
     * Description: saves the user default search filters.
     *
     * @param searchFilter
     */
    public void saveDefaultSearchFilter(SearchFilter searchFilter) {
        // Encoded with the Gson from getSearchFilterGson rather than a plain Gson, so
        // ForeignCollection fields are left out of the stored JSON.
        putString(DEFAULT_SEARCH_FILTER, getSearchFilterGson().toJson(searchFilter));
    }

    /**
     * The lookups of a filter read from the database hold their lookup's item collection, whose
     * items point back at the lookup; that collection is left out.
     */
    private Gson getSearchFilterGson() {
        // Builds a new Gson on each call. The strategy drops any field whose declared type is
        // ForeignCollection or a subtype of it, and returning false from shouldSkipClass keeps
        // every class itself.
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return ForeignCollection.class.isAssignableFrom(f.getDeclaredClass());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    /**
     * checkIfLockedOut
     * Description: checks if user failed to signin after 10 tries.
     *
     * @param currenttime
     * @return True if locked out.
     */
    public boolean checkIfLockedOut(long currenttime) {
        // Example: with 10 or more tries and a stamped start of 1,000,000, a currenttime of
        // 1,600,000 gives 600,000 elapsed, which is under 1,800,000, so the user is locked out. A
        // currenttime of 2,900,000 gives 1,900,000, so the result is false and the tries are
        // reset. Fewer than 10 tries always returns false without touching anything.
        int tries = getSigninTries();
        if (tries >= 10) {
            // Elapsed milliseconds since the stamp left by startLockoutTime. With no stamp the
            // fallback is 0, so this equals currenttime itself and only counts as locked while
            // currenttime is below 1,800,000.
            long timeout = currenttime - (getLong(TIMEOUT_CHECK, 0));
            // locked out for 30 minutes after the lockout started
            boolean isTimeOut = timeout < 1800000L && timeout > 0;
            // An elapsed time of zero, a negative one (currenttime before the stamp) or one of
            // 1,800,000 or more all end the lockout. The count is then cleared, so later checks
            // return false until ten more failures.
            if (!isTimeOut) {
                resetSigninTries();
            }
            return isTimeOut;
        } else {
            return false;
        }
    }

    /**
     * startLockoutTime.
     * Description: set timeout start time.
     *
     * @param currenttime
     */
    public void startLockoutTime(long currenttime) {
        // Only a call made while the started flag is false stamps the time. Later calls leave the
        // first stamp in place, so the 30-minute window in checkIfLockedOut is measured from that
        // first stamp.
        if (!getLockoutStartCheck()) {
            // The flag is written before the time, and each write posts its own PrefUpdatedEvent.
            setLockoutStartCheck(true);
            putLong(TIMEOUT_CHECK, currenttime);
        }
    }

    /**
     * setLockoutStartCheck
     * Description: setting the lockout
     *
     * @param start
     */
    public void setLockoutStartCheck(boolean start) {
        // Writes the flag that startLockoutTime checks; passing false lets the next
        // startLockoutTime call stamp a new time.
        putBoolean(TIMEOUT_STARTED_CHECK, start);
    }

    /**
     * getLockoutStartCheck
     * Description return whether the lockout timer was started
     *
     * @return
     */
    public boolean getLockoutStartCheck() {
        // Falls back to false, so on a fresh store the first startLockoutTime call stamps the
        // time.
        return getBoolean(TIMEOUT_STARTED_CHECK, false);
    }

    public void savePropertyTourDefualtSettings(PropertyTourDefault ptd) {
        // The whole settings object is stored as one JSON string under this key, using a plain
        // Gson without the ForeignCollection exclusion.
        String json = new Gson().toJson(ptd);
        putString(DEFAULT_PROPERTY_TOUR_STARTING_ADDRESS, json);
    }

    public PropertyTourDefault getPropertyTourDefaultSettings(boolean useDefault) {
        // The settings that savePropertyTourDefualtSettings stored, unless the built-in defaults
        // are asked for or nothing is stored yet.
        String json = getString(DEFAULT_PROPERTY_TOUR_STARTING_ADDRESS, null);
        if (!useDefault && !TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, PropertyTourDefault.class);
        }
        // Built-in tour defaults, created fresh on each call: start from the device location,
        // driving mode, and an empty starting address name.
        PropertyTourDefault defaultProperty = new PropertyTourDefault();
        defaultProperty.myLocation = true;
        defaultProperty.travelMode = PropertyTourDefault.TRAVEL_MODE.DRIVING;
        defaultProperty.startingAddressName = "";
        return defaultProperty;
    }

    public void saveMortgageCalculatorSettings(MortgageCalculatorDefault mcd) {
        // The whole calculator settings object is stored as one JSON string.
        String json = new Gson().toJson(mcd);
        putString(DEFAULT_MORTGAGE_CALCULATOR_VALUES, json);
    }

    public MortgageCalculatorDefault getMortgageCalculatorSettings(boolean useDefault) {
        String json = getString(DEFAULT_MORTGAGE_CALCULATOR_VALUES, null);
        // TextUtils.isEmpty treats both null (never saved) and "" as absent, so either case
        // returns the built-in defaults, as does useDefault being true.
        if (useDefault || TextUtils.isEmpty(json)) {
            return getMortgageCalculatorDefaults();
        } else {
            return new Gson().fromJson(json, MortgageCalculatorDefault.class);
        }
    }

    public MortgageCalculatorDefault getMortgageCalculatorDefaults() {
        // Returns a fresh object with fixed values each time, for example a 5.0 down payment
        // percent and a 0.0 interest percent. Callers can change it without affecting later calls.
        MortgageCalculatorDefault mortgageCalculatorDefault = new MortgageCalculatorDefault();
        mortgageCalculatorDefault.downPaymentValue = 0;
        mortgageCalculatorDefault.downPaymentpercent = 5.0;
        mortgageCalculatorDefault.mortgageTerm = 4;
        mortgageCalculatorDefault.paymentFrequency = 0;
        mortgageCalculatorDefault.mortgageInterestpercent = 0.0;
        mortgageCalculatorDefault.amortizationPeriod = 24;
        return mortgageCalculatorDefault;
    }

    /**
     * Key for the land transfer settings JSON, read and written by the methods below.
     */
    public static final String DEFAULT_MORTGAGE_LAND_VALUES = "default_mortgage_land_values";

    /**
     * The land settings object is stored as one JSON string.
     */
    public void saveMortgageLandSettings(MortgageLandDefault mld) {
        String json = new Gson().toJson(mld);
        putString(DEFAULT_MORTGAGE_LAND_VALUES, json);
    }

    public MortgageLandDefault getMortgageLandSettings(boolean useDefault) {
        String json = getString(DEFAULT_MORTGAGE_LAND_VALUES, null);
        // Same rule as the calculator: useDefault, or a null or empty stored string, returns a new
        // object instead of parsing.
        if (useDefault || TextUtils.isEmpty(json)) {
            MortgageLandDefault mld = new MortgageLandDefault();
            // Only provinceId is set explicitly in the default object.
            mld.provinceId = 0;
            return mld;
        } else {
            return new Gson().fromJson(json, MortgageLandDefault.class);
        }
    }

    public static final String DEFAULT_MORTGAGE_AFFO_VALUES = "default_mortgage_affo_values";

    /**
     * The affordability settings object is stored as one JSON string under
     * DEFAULT_MORTGAGE_AFFO_VALUES.
     */
    public void saveMortgageAffordabilitySettings(MortgageAffordabilityDefault mad) {
        String json = new Gson().toJson(mad);
        putString(DEFAULT_MORTGAGE_AFFO_VALUES, json);
    }

    public MortgageAffordabilityDefault getMortgageAffordabilitySettings(boolean useDefault) {
        String json = getString(DEFAULT_MORTGAGE_AFFO_VALUES, null);
        if (useDefault || TextUtils.isEmpty(json)) {
            // Default object with each of its six fields set to -1 rather than left unset, built
            // fresh for every call that takes this branch.
            MortgageAffordabilityDefault mld = new MortgageAffordabilityDefault();
            mld.annualIncome = -1;
            mld.monthlyDebt = -1;
            mld.annualTax = -1;
            mld.monthlyCondo = -1;
            mld.monthlyHeating = -1;
            mld.mortgageInterest = -1;
            return mld;
        } else {
            return new Gson().fromJson(json, MortgageAffordabilityDefault.class);
        }
    }

    /**
     * Targets the same key that saveMortgageCalculatorSettings writes.
     */
    public void removeMortgageCalculatorSettings() {
        removePref(DEFAULT_MORTGAGE_CALCULATOR_VALUES);
    }

    /**
     * Uses the same emptiness test as getMortgageCalculatorSettings, so this is true exactly when
     * that getter with useDefault false would parse stored JSON. The land and affordability checks
     * below mirror this for their keys.
     */
    public boolean hasMortgageCalculatorSettings() {
        String json = getString(DEFAULT_MORTGAGE_CALCULATOR_VALUES, null);
        return !TextUtils.isEmpty(json);
    }

    public void removeMortgageLandSettings() {
        removePref(DEFAULT_MORTGAGE_LAND_VALUES);
    }

    public boolean hasMortgageLandSettings() {
        String json = getString(DEFAULT_MORTGAGE_LAND_VALUES, null);
        return !TextUtils.isEmpty(json);
    }

    public boolean hasMortgageAffordabilitySettings() {
        String json = getString(DEFAULT_MORTGAGE_AFFO_VALUES, null);
        return !TextUtils.isEmpty(json);
    }

    public void removeMortgageAffordabilitySettings() {
        removePref(DEFAULT_MORTGAGE_AFFO_VALUES);
    }

    public int getRealtorInjectionCounter() {
        // Falls back to 1 rather than 0 when the counter was never stored.
        return getInteger(REALTOR_INJECTION_COUNTER, 1);
    }

    public void setRealtorInjectionCounter(int value) {
        putInteger(REALTOR_INJECTION_COUNTER, value);
    }

    /**
     * The favourite tooltip flag falls back to true in isPropertyFavouriteTooltipNeeded, so the
     * tooltip counts as needed until this stores false.
     */
    public void setPropertyFavouriteTooltipNeede(boolean bol) {
        putBoolean(TOOLTIP_PROPERTY_FAVOURITE, bol);
    }

    public boolean isPropertyFavouriteTooltipNeeded() {
        return getBoolean(TOOLTIP_PROPERTY_FAVOURITE, true);
    }

    /**
     * The English and French keywords live under separate keys; both fall back to an empty string.
     */
    public String getKeywordEnglish() {
        return getString(KEYWORD_ENGLISH, "");
    }

    public void setKeywordEnglish(String keyword) {
        putString(KEYWORD_ENGLISH, keyword);
    }

    public String getKeywordFrench() {
        return getString(KEYWORD_FRENCH, "");
    }

    public void setKeywordFrench(String keyword) {
        putString(KEYWORD_FRENCH, keyword);
    }

    /**
     * The realtor name and office getters fall back to an empty string when nothing was saved.
     */
    public String getRealtor_FName() {
        return getString(REALTOR_FNAME, "");
    }

    public void setRealtor_FName(String keyword) {
        putString(REALTOR_FNAME, keyword);
    }

    public String getRealtor_LName() {
        return getString(REALTOR_LNAME, "");
    }

    public void setRealtor_LName(String keyword) {
        putString(REALTOR_LNAME, keyword);
    }

    public String getOffice_Name() {
        return getString(OFFICE_NAME, "");
    }

    public void setOffice_Name(String keyword) {
        putString(OFFICE_NAME, keyword);
    }

    /**
     * Falls back to 0; only increaseLaunchCounter changes this key in this class.
     */
    public int getAppLaunchCounter() {
        return getInteger(LAUNCH_COUNTER, 0);
    }

    /**
     * Unlike the app counter, this one is written directly by setHomeLaunchCounter with whatever
     * value the caller computed.
     */
    public int getHomeLaunchCounter() {
        return getInteger(HOME_LAUNCH_COUNTER, 0);
    }

    public void setHomeLaunchCounter(int value) {
        putInteger(HOME_LAUNCH_COUNTER, value);
    }

    /**
     * Holds a long supplied by the caller; the getter falls back to 0 when none was stored.
     */
    public static final String LAST_DISPLAY_LOGIN_PROMO_DATE = "last_display_login_promo_date";

    public void setLastDisplayLoginPromoDate(long value) {
        putLong(LAST_DISPLAY_LOGIN_PROMO_DATE, value);
    }

    public long getLastDisplayLoginPromoDate() {
        return getLong(LAST_DISPLAY_LOGIN_PROMO_DATE, 0);
    }

    public void increaseLaunchCounter() {
        // Read-modify-write through the overridden putInteger, so each increment also posts an
        // update event.
        putInteger(LAUNCH_COUNTER, getInteger(LAUNCH_COUNTER, 0) + 1);
    }

    public boolean isFirstRun() {
        return getBoolean(FIRST_RUN, true);
    }

    public boolean isSecondRun() {
        return getBoolean(SECOND_RUN, false);
    }

    /**
     * isFirstTimeRunAfterUpgrade
     *
     * @return true if the installed version is newer than the stored one
     */
    public boolean isFirstTimeRunAfterUpgrade() {
        // Example: with nothing stored the last version reads 0, so an installed versionCode of 12
        // returns true. After setVersionCode stores 12 it returns false until a higher versionCode
        // is installed. If the package lookup throws NameNotFoundException, the stack trace is
        // printed and the method returns false.
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            int lastVersion = getInteger(LAST_VERSION, 0);
            if (pInfo.versionCode > lastVersion) {
                return true;
            } else {

                return false;
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * setVersionCode
     * Description: anchor to determine first run after upgrade
     * use together with isFirstTimeRunAfterUpgrade()
     *
     * @return false
     */
    public boolean setVersionCode() {
        // Stores the installed version code from getVersionCode, which is 0 if the lookup failed.
        // isFirstTimeRunAfterUpgrade compares against this stored value.
        putInteger(LAST_VERSION, getVersionCode());
        return false;
    }

    public void setFirstRun(boolean bol) {
        putBoolean(FIRST_RUN, bol);
    }

    /**
     * Falls back to false when no restart was requested.
     */
    public boolean doesAppNeedsToRestart() {
        return getBoolean(APP_NEEDS_TO_RESTART, false);
    }

    public void setAppNeedsToRestart(boolean bol) {
        putBoolean(APP_NEEDS_TO_RESTART, bol);
    }

    public int getVersionCode() {
        try {
            // Uses the static mContext, so getInstance must have run before this is called.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Logs the analytics event before storing the mode. A null mode throws a NullPointerException
     * at the switch, before either step runs.
     */
    public void setMode(MODE mode) {
        switch (mode) {
            case RESIDENTIAL:
                CREAAnalytics.getInstance(mContext).event("", "navigation", "click", "residential selected");
                putBoolean(APP_MODE, true);
                break;
            case COMMERCIAL:
                CREAAnalytics.getInstance(mContext).event("", "navigation", "click", "commercial selected");
                putBoolean(APP_MODE, false);
                break;
        }
    }

    public MODE getMode() {
        // An absent key reads as true, so a fresh store reports RESIDENTIAL.
        return getBoolean(APP_MODE, true) ? MODE.RESIDENTIAL : MODE.COMMERCIAL;
    }

    /**
     * The home, note and swipe tooltip flags all fall back to true, so each tooltip counts as
     * needed until its setter stores false.
     */
    public boolean isHomeTooltipNeeded() {
        return getBoolean(TOOLTIP_HOME, true);
    }

    public void setHomeTooltipNeeded(boolean value) {
        putBoolean(TOOLTIP_HOME, value);
    }

    public boolean isNoteTooltipNeeded() {
        return getBoolean(TOOLTIP_PROPERTY_NOTE, true);
    }

    public void setNoteTooltipNeeded(boolean value) {
        putBoolean(TOOLTIP_PROPERTY_NOTE, value);
    }

    public boolean isDetailSwipeTooltipNeeded() {
        return getBoolean(TOOLTIP_PROPERTY_SWIPE, true);
    }

    public void setDetailSwipeTooltipNeeded(boolean value) {
        putBoolean(TOOLTIP_PROPERTY_SWIPE, value);
    }

    public static final String ALREADY_SYNCED_FROM_NETWORK = "already_synced_from_network";

    /**
     * Falls back to false, so a fresh store reports that no network sync has happened.
     */
    public boolean getSyncedFromNetwork() {
        return getBoolean(ALREADY_SYNCED_FROM_NETWORK, false);
    }

    public void setSyncedFromNetwork(boolean syncedFromNetwork) {
        putBoolean(ALREADY_SYNCED_FROM_NETWORK, syncedFromNetwork);
    }

    public void setLocationLatitudeLast(float value) {
        putFloat(LOCATION_LATITUDE_LAST, value);
    }

    public float getLocaitonLatitudeLast() {
        // The fallback is read from a fraction resource with base and parent base 1, so the
        // resource value comes back unscaled. It is evaluated on every call, even when a latitude
        // is stored.
        return getFloat(LOCATION_LATITUDE_LAST, mContext.getResources().getFraction(R.fraction.home_map_default_latitude, 1, 1));
    }

    /**
     * Reads the same key as getLocaitonLatitudeLast and differs only in its fallback resource.
     * Once a latitude is saved, both return the same value.
     */
    public float getLocationLatitudeLastForMap() {
        return getFloat(LOCATION_LATITUDE_LAST, mContext.getResources().getFraction(R.fraction.map_default_latitude, 1, 1));
    }

    public float getLocationLongitudeLastForMap() {
        // Shares LOCATION_LONGITUDE_LAST with getLocationLongitudeLast; only the default resource
        // used when nothing is stored differs.
        return getFloat(LOCATION_LONGITUDE_LAST, mContext.getResources().getFraction(R.fraction.map_default_longitude, 1, 1));
    }

    public void setLocationLogitudeLast(float value) {
        putFloat(LOCATION_LONGITUDE_LAST, value);
    }

    public float getLocationLongitudeLast() {
        return getFloat(LOCATION_LONGITUDE_LAST, mContext.getResources().getFraction(R.fraction.home_map_default_longitude, 1, 1));
    }

    /**
     * Each put override writes through the superclass first, then posts the key. Because the
     * class's setters call these methods, every value written here produces one event per key.
     */
    @Override
    protected void putFloat(String key, float value) {
        super.putFloat(key, value);
        postUpdateEvent(key);
    }

    @Override
    protected void putLong(String key, long value) {
        super.putLong(key, value);
        postUpdateEvent(key);
    }

    @Override
    protected void putBoolean(String key, boolean value) {
        super.putBoolean(key, value);
        postUpdateEvent(key);
    }

    @Override
    protected void putInteger(String key, int value) {
        super.putInteger(key, value);
        postUpdateEvent(key);
    }

    @Override
    protected void putString(String key, String value) {
        super.putString(key, value);
        postUpdateEvent(key);
    }

    @Override
    protected void putStringSet(String key, Set<String> value) {
        super.putStringSet(key, value);
        postUpdateEvent(key);
    }

    /**
     * Static, with the key string as the only payload; subscribers on the default EventBus receive
     * one PrefUpdatedEvent per write.
     */
    private static void postUpdateEvent(String key) {
        EventBus.getDefault().post(new PrefUpdatedEvent(key));
    }

    /**
     * Carries the written key through the CreaEvent constructor, so subscribers can filter on
     * which preference changed.
     */
    public static class PrefUpdatedEvent extends CreaEvent<String> {
        public PrefUpdatedEvent(String s) {
            super(s);
        }
    }

    /**
     * The URL and API key setters store any string, including null, through the overridden
     * putString; their getters fall back to null.
     */
    public void saveApiUrl(String value) {
        putString(API_URL_KEY, value);
    }

    public String getApiUrl() {
        return getString(API_URL_KEY, null);
    }

    public void saveAnalyticsUrl(String value) {
        putString(ANALYTICS_URL_KEY, value);
    }

    public String getAnalyticsUrl() {
        return getString(ANALYTICS_URL_KEY, null);
    }

    public void saveGigyaApiKey(String value) {
        putString(GIGYA_KEY, value);
    }

    public String getGigyaApiKey() {
        return getString(GIGYA_KEY, null);
    }

    /**
     * Falls back to false, so developer mode stays off until setDeveloperMode(true) is stored.
     */
    public boolean isDeveloperMode() {
        return getBoolean(DEVELOPER_MODE_KEY, false);
    }

    public void setDeveloperMode(boolean enabled) {
        putBoolean(DEVELOPER_MODE_KEY, enabled);
    }

    /**
     * Numeric values 0 and 1 are exposed through getValue. The stored mode is the APP_MODE
     * boolean, not these numbers.
     */
    public enum MODE {
        RESIDENTIAL(0), COMMERCIAL(1);

        private int value;

        MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
