package ca.solredor.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ca.solredor.creaservice.core.CreaAPIManager;
import ca.solredor.creaservice.core.CreaAnalyticsAPIManager;
import ca.solredor.creaservice.core.requests.placesapi.PlacesAutoCompleteRequest;

import com.lanneto.joomo.joomo.JoomoManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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
}
