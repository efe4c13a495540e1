package ca.solredor.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import ca.solredor.creaservice.core.CreaAPIManager;
import ca.solredor.creaservice.core.CreaAnalyticsAPIManager;
import ca.solredor.creaservice.core.requests.placesapi.PlacesAutoCompleteRequest;
import ca.solredor.realtor.activities.LoadingActivity;

import com.lanneto.joomo.joomo.JoomoManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/**
 * The replacement API server, started once for the tests on a free port of this machine, and
 * the waiting that Volley's answers on the main looper need.
 */
public final class Api {

    private static ApiServer sServer;

    private Api() {
    }

    public static synchronized ApiServer server() {
        if (sServer == null) {
            try {
                sServer = ApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /**
     * Points the app's API managers at the server, as CreaApplication does with its settings.
     */
    public static ApiServer connect(Context context) {
        String url = server().getBaseUrl();
        JoomoManager.getInstance().setAPIManager(new CreaAPIManager(context, url, "4.0.0"));
        JoomoManager.getInstance().setmAnalyticsApiManager(new CreaAnalyticsAPIManager(context, url, "1.0"));
        PlacesAutoCompleteRequest.sPlacesUrl = url + "maps/api/place/";
        return sServer;
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds, for at
     * most ten seconds.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the next activity that the app starts, and returns its intent.
     */
    public static Intent awaitStart() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The app's start from its launcher (it loads the server's data), up to the intent of the next screen. */
    public static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoadingActivity.class.getName());
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        Intent next = awaitStart();
        // A finished loading screen is destroyed, as on a device; that ends its slow-connection timer,
        // which would otherwise fire into a later test.
        if (loading.get().isFinishing()) loading.pause().stop().destroy();
        return next;
    }

    /** The app's runtime permissions, granted as on a device where the user allowed them all. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_CONTACTS);
    }

    /** A fix of the device's location, as its GPS reports one. */
    public static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** How many listing searches the server has received. */
    public static int searches() {
        int n = 0;
        for (String request : server().getRequests()) {
            n += request.startsWith("POST listing.svc/propertysearch_post") ? 1 : 0;
        }
        return n;
    }

    /** The parameters of the last listing search the server received. */
    public static Map<String, String> lastSearch() {
        List<String> requests = server().getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            String request = requests.get(i);
            if (request.startsWith("POST listing.svc/propertysearch_post")) {
                Map<String, String> params = new HashMap<>();
                for (String pair : request.substring(request.indexOf('{') + 1, request.lastIndexOf('}')).split(", ")) {
                    params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                return params;
            }
        }
        return null;
    }
}
