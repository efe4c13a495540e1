/*
 * Builds the app-wide service objects when the process starts. It reads endpoints from
 * Configuration, creates the main and analytics API managers, hands both to the JoomoManager
 * singleton, writes static key and URL fields on the login and places-request classes, and starts
 * third-party SDKs. It then registers itself for activity lifecycle callbacks but acts only on
 * activity starts, counting visited screens to show a dialog with a link on a fixed cadence.
 * Activities reach the managers through the getters, so the managers exist only after onCreate has
 * run.
 */
package ca.solredor.realtor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import ca.solredor.creaservice.core.CreaAPIManager;
import ca.solredor.creaservice.core.CreaAnalyticsAPIManager;
import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.requests.placesapi.PlacesAutoCompleteRequest;
import ca.solredor.realtor.activities.LoadingActivity;
import ca.solredor.realtor.interfaces.DialogListener;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.Configuration;
import ca.solredor.realtor.utils.DialogNoLongerSupported;

import com.crittercism.app.Crittercism;
import com.facebook.stetho.Stetho;
import com.mitetia.sdk.ForeSee;
import com.lanneto.joomo.joomo.JoomoManager;

public class CreaApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Static copy of the application context, assigned in onCreate; getAppContext returns null if
     * it is read before that.
     */
    private static Context appContext;
    private CreaAPIManager creaAPIManager;
    private CreaAnalyticsAPIManager creaAnalyticsAPIManager;
    private DialogNoLongerSupported dialogNoLongerSupported;
    private int numberOfScreenViews = 4; // start with 4 to show the dialog after the first screen is shown

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_app_id));

        //Init JOOMO library
        JoomoManager joomoManager = JoomoManager.getInstance();

        //Setup JOOMO app url's
        Configuration config = Configuration.getInstance();

        String appVersion = CREAUtils.getVersionNameForApi(this);

        String appUrl = config.getAppUrl();
        String analyticsUrl = config.getAnalyticsUrl();

        // The main API manager gets the version name from CREAUtils, while the analytics manager
        // is given a fixed version string.
        creaAPIManager = new CreaAPIManager(this, appUrl, appVersion);
        creaAnalyticsAPIManager = new CreaAnalyticsAPIManager(this, analyticsUrl, "1.0");

        joomoManager.setAPIManager(creaAPIManager);
        joomoManager.setmAnalyticsApiManager(creaAnalyticsAPIManager);

        joomoManager.setupImageLoader(this);

        ForeSee.start(this); //Start foresee tracking

        Stetho.initializeWithDefaults(this);

        // These static fields are written here, before any activity starts, so requests built
        // later read the configured key and URL.
        CreaLoginManager.API_KEY = Configuration.getInstance().getGigyaKey();
        PlacesAutoCompleteRequest.sPlacesUrl = config.getPlacesUrl();

        // Registration comes last, after every manager and static setting is in place.
        registerActivityLifecycleCallbacks(this);
    }

    public CreaAPIManager getCreaAPIManager() {
        return creaAPIManager;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public CreaAnalyticsAPIManager getCreaAnalyticsAPIManager() {
        return creaAnalyticsAPIManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // LoadingActivity starts are not counted. Trace: the counter begins at 4, so the first
        // counted start makes it 5, shows the dialog and resets it to 0; the next dialog follows
        // after five more counted starts.
        if (!(activity instanceof LoadingActivity)) {
            numberOfScreenViews++;
            // show dialog no longer supported after 5 visited screens
            if (numberOfScreenViews == 5) {
                numberOfScreenViews = 0;
                showDialogNoLongerSupported(activity);
            }
        }
    }

    private void showDialogNoLongerSupported(Activity currentActivity) {

        // The dialog is kept in a field so the listener callbacks can dismiss it. Each call
        // replaces the field, so both buttons dismiss the most recently created dialog, and accept
        // first opens the fixed web page.
        dialogNoLongerSupported = new DialogNoLongerSupported(currentActivity, new DialogListener() {
            @Override
            public void onDialogAccepted() {
                CREAUtils.openWebPage(dialogNoLongerSupported.getContext(), "https://play.google.com/store/apps/details?id=ca.solredor.app.consumer");
                dialogNoLongerSupported.dismiss();
            }

            @Override
            public void onDialogCancelled() {
                dialogNoLongerSupported.dismiss();
            }
        });
        dialogNoLongerSupported.show();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
