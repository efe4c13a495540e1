/*
 * Robolectric tests drive the settings screen, and the screens it leads to, against a stub server
 * reached through Api. They check what each setting changes in the stored preferences, in the
 * requests the server receives and in the screens that start. Most tests start the app through
 * LoadingActivity with launch, then open the settings with openPreferences and click their views.
 * Each screen the app starts is caught with Api.awaitStart and built with start, which first
 * checks that it is the expected class. CREAPreference holds the state that both app and test read
 * and write, and laterRun sets it so the app skips its first-run flows.
 */
package ca.solredor.realtor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ca.solredor.creaservice.core.Database.LookupDatabaseUtils;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.responses.PropertyDetailsResponse;
import ca.solredor.realtor.activities.DeveloperActivity;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.HowRealtorsActivity;
import ca.solredor.realtor.activities.HowRealtorsVideoActivity;
import ca.solredor.realtor.activities.IntroScreenActivity;
import ca.solredor.realtor.activities.LoadingActivity;
import ca.solredor.realtor.activities.PreferencesActivity;
import ca.solredor.realtor.activities.PreferencesDetailsActivity;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.parser.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubserver.ApiServer;

/**
 * The settings screen as a user opens it from the drawer, and what each setting changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PreferencesTest {

    /**
     * The test application from RuntimeEnvironment, set before each test and used as the context
     * for preferences, databases, intents and started-activity checks.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A spinner reports a selection once, when it lays out, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // The flag is a JVM-wide system property, so it is cleared here; without this it would
        // leak into tests that run later in the same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Intent launcher() {
        // An explicit launcher intent, as a tap on the app icon sends, aimed at LoadingActivity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoadingActivity.class.getName());
    }

    /** Starts the app with the given intent and waits for the screen it opens. */
    private Intent launch(Intent intent) {
        // Whatever intent is passed, it is handed to LoadingActivity, so a restart intent from the
        // app is replayed through the same loading path; the return value is the next activity
        // start that Api sees.
        Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        return Api.awaitStart();
    }

    /**
     * Marks the intro as shown and the first and second runs as over, so the following starts
     * behave as later runs of the app.
     */
    private void laterRun() {
        CREAPreference preference = CREAPreference.getInstance(app);
        preference.introShown(true);
        preference.setFirstRun(false);
        preference.setSecondRun(false);
    }

    /** The settings as the drawer's "My preferences" opens them. */
    private Activity openPreferences() {
        Activity prefs = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(app, PreferencesActivity.class)).setup().get();
        // The condition already holds, so this call matters only for what Api.await does around
        // its check before returning.
        Api.await(() -> true);
        return prefs;
    }

    /** A listing as the server's details answer gives it. */
    private Listing listing(String id) throws Exception {
        // The details URL is built on the stub server's base URL, so the listing comes from the
        // same data that the app's own requests get.
        URL details = new URL(Api.server().getBaseUrl() + "Listing.svc/PropertyDetails?CultureId=1&PropertyID=" + id);
        try (InputStream in = details.openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Parsed with the app's own date format, so the dates read the same way they would
            // inside the app.
            return new JsonParser<>(PropertyDetailsResponse.class, CREAUtils.getDateFormat(app)).parse(json);
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails when the app started a different screen than expected, rather than building the
        // wrong activity from that intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void confirm() {
        // Takes the newest dialog and casts it, so it fails with a ClassCastException if the
        // latest dialog is not a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Picks a language in the settings and opens home as the restarted app does. */
    private Activity switchLanguage(int language) {
        Activity prefs = openPreferences();
        ((Spinner) prefs.findViewById(R.id.preferences_general_language)).setSelection(language);
        // Picking a language makes the app start again; that intent is replayed through
        // LoadingActivity, and the screen it then opens is expected to be home.
        Intent home = launch(Api.awaitStart());
        // Spinner position and stored language share an index: position 1 is stored as 1 and
        // position 0 as 0.
        assertEquals(language, CREAPreference.getInstance(app).getDefaultLanguage());
        return start(HomeActivity.class, home);
    }

    /** The text of home's All Listings tile, from the app's own resources. */
    private static String allListings(Activity home) {
        // Waits for the tile first, since home may build it only after its data has loaded.
        Api.await(() -> home.findViewById(R.id.home_all_listings) != null);
        // The label is the tile's first child view.
        return ((TextView) ((ViewGroup) home.findViewById(R.id.home_all_listings)).getChildAt(0)).getText().toString();
    }

    @Test
    public void frenchRestartsTheAppWithTheServersFrenchTextsAndEnglishBringsItBack() {
        launch(launcher());
        laterRun();
        Api.grantPermissions();
        // The English text is checked before the switch, so the French text asserted after it
        // shows a change.
        assertEquals("Terms of Use", ResourceDatabaseUtils.getResourceById(app, "2456").Value);

        assertEquals("Toutes les inscriptions", allListings(switchLanguage(1)));
        assertEquals("Conditions d'utilisation", ResourceDatabaseUtils.getResourceById(app, "2456").Value);
        assertEquals("À vendre", LookupDatabaseUtils.getLookupById(app, "27").ItemCollection.iterator().next().Value);
        // Choosing position 1 must fetch the lookups again with CultureId=2; any one such request
        // in the shared log satisfies this.
        assertTrue(Api.server().getRequests().stream().anyMatch(
                r -> r.startsWith("GET applicationdata.svc/getalllookups") && r.contains("CultureId=2")));

        // Switching back to position 0 must restore the English tile text and the English
        // resource.
        assertEquals("All Listings", allListings(switchLanguage(0)));
        assertEquals("Terms of Use", ResourceDatabaseUtils.getResourceById(app, "2456").Value);
    }

    @Test
    public void imperialUnitsChosenInTheSettingsAreAskedForInTheListingDetails() throws Exception {
        launch(launcher());
        Activity prefs = openPreferences();
        ((Spinner) prefs.findViewById(R.id.preference_general_measurements)).setSelection(1);
        // Waits until the selection has been saved, which is a precondition for the listing
        // requests below.
        Api.await(() -> CREAPreference.getInstance(app).getDefaultMeasurement() == 1);

        // As a listing-number search with one match opens its details.
        BigDataHelper.getInstance().setCurrentListings(Collections.singletonList(listing("23100001")));
        // The server is shared by the test classes: only this test's requests count.
        int from = Api.server().getRequests().size();
        // Position 0 indexes the one-item list set just above.
        Robolectric.buildActivity(PropertiesListActivity.class,
                new Intent(app, PropertiesListActivity.class).putExtra("position", 0)).setup();
        // Only requests logged after from are searched, and the wait ends at the first one
        // carrying the unit parameter.
        Api.await(() -> Api.server().getRequests().subList(from, Api.server().getRequests().size()).stream().anyMatch(r -> r.contains("PreferedMeasurementUnit")));

        List<String> requests = Api.server().getRequests();
        // Every request since from that carries the unit must ask for 2; with saved measurement 1,
        // the request value is 2.
        assertTrue(requests.subList(from, requests.size()).stream().filter(r -> r.contains("PreferedMeasurementUnit"))
                .allMatch(r -> r.contains("PreferedMeasurementUnit=2")));
    }

    @Test
    public void resetAllPutsTheDefaultsBackAndKeepsTheLanguage() {
        launch(launcher());
        CREAPreference preference = CREAPreference.getInstance(app);
        preference.saveDefaultLanguage(1);
        preference.saveDefaultMeasurement(1);
        // Saving the defaults makes hasMortgageCalculatorSettings true, so the wait below can see
        // the reset clear them.
        preference.saveMortgageCalculatorSettings(preference.getMortgageCalculatorDefaults());
        Activity prefs = openPreferences();
        Spinner units = (Spinner) prefs.findViewById(R.id.preference_general_measurements);
        // The spinner must reflect the stored measurement 1 before the reset, or the later check
        // for 0 would prove nothing.
        assertEquals(1, units.getSelectedItemPosition());

        prefs.findViewById(R.id.preference_general_reset_all_settings).performClick();
        // The reset waits for a confirmation dialog, which is accepted here.
        confirm();
        Api.await(() -> !preference.hasMortgageCalculatorSettings());

        assertEquals(0, preference.getDefaultMeasurement());
        assertEquals(0, units.getSelectedItemPosition());
        // Language 1 survives the reset, while measurement returns to 0.
        assertEquals(1, preference.getDefaultLanguage());
    }

    @Test
    public void termsAndPrivacyShowTheServersTexts() {
        launch(launcher());
        Activity prefs = openPreferences();
        prefs.findViewById(R.id.preference_support_terms_of_use).performClick();
        // The settings activity stays open, so each click below starts a separate details screen
        // from it.
        Activity terms = start(PreferencesDetailsActivity.class, Api.awaitStart());
        prefs.findViewById(R.id.preference_support_privacy_policy).performClick();
        Activity privacy = start(PreferencesDetailsActivity.class, Api.awaitStart());
        prefs.findViewById(R.id.legal_view).performClick();
        Activity legal = start(PreferencesDetailsActivity.class, Api.awaitStart());
        // Only the last screen is waited on before all three texts are read.
        Api.await(() -> legal.findViewById(R.id.prefs_legal_text) != null);

        String termsText = ((TextView) terms.findViewById(R.id.prefs_legal_text)).getText().toString();
        assertTrue(termsText, termsText.startsWith("1. About these terms."));
        String privacyText = ((TextView) privacy.findViewById(R.id.prefs_legal_text)).getText().toString();
        assertTrue(privacyText, privacyText.startsWith("We collect only what the app needs"));
        // The legal entry is expected to show the same text as the terms of use.
        assertEquals(termsText, ((TextView) legal.findViewById(R.id.prefs_legal_text)).getText().toString());
    }

    @Test
    public void anAgentVideoPlaysInThePlayer() {
        launch(launcher());
        // As the agent-help card's second thumbnail opens the video list: the second buying video.
        Intent videos = new Intent(app, HowRealtorsActivity.class).putExtra("how_realtors_video_type", 0)
                .putExtra("how_realtors_video", 1).putExtra("how_realtors_video_title", "5132");
        Activity list = Robolectric.buildActivity(HowRealtorsActivity.class, videos).setup().get();
        // The list must show three items before the third (index 2) is clicked.
        Api.await(() -> ((RecyclerView) list.findViewById(R.id.buy_list)).getChildCount() == 3);
        ((RecyclerView) list.findViewById(R.id.buy_list)).getChildAt(2).performClick();
        Intent play = Api.awaitStart();
        assertEquals(HowRealtorsVideoActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<HowRealtorsVideoActivity> player = Robolectric.buildActivity(HowRealtorsVideoActivity.class, play).setup();
        SeekBar progress = (SeekBar) player.get().findViewById(R.id.video_controls_progress);
        Api.await(() -> progress.getMax() > 0);

        // With "5132" passed as the title extra, the player is expected to show resource "5133".
        assertEquals(ResourceDatabaseUtils.getResourceById(app, "5133").Value,
                ((TextView) player.get().findViewById(R.id.video_controls_title)).getText().toString());
        // The seek bar max is in milliseconds: 3 * 60 * 1000 = 180000, three minutes.
        assertEquals(3 * 60 * 1000, progress.getMax());
        // Takes the player through its pause, stop and destroy steps before the test ends.
        player.pause().stop().destroy();
    }

    @Test
    public void sharingTheAppSendsTheServersTexts() {
        launch(launcher());
        Activity prefs = openPreferences();
        prefs.findViewById(R.id.preference_general_share_app).performClick();
        // The general share item starts a chooser, and the send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ResourceDatabaseUtils.getResourceById(app, "2313").Value, share.getStringExtra(Intent.EXTRA_TEXT));

        prefs.findViewById(R.id.preference_support_share_this_app).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.sharing_app_via_email).performClick();
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(ResourceDatabaseUtils.getResourceById(app, "2314").Value, email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Picking email must also close the options dialog.
        assertFalse(options.isShowing());

        // The third share pick runs with the internet permission granted, and is expected to start
        // the activity class named below.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        prefs.findViewById(R.id.preference_support_share_this_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharing_app_via_facebook).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.findViewById(R.id.preference_support_email_crea).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For the feedback address, the part of the intent's data after the scheme must equal the
        // feedback_email string.
        assertEquals(app.getString(R.string.feedback_email), feedback.getData().getSchemeSpecificPart());
    }

    @Test
    public void theThirdHomeStartAsksForARating() {
        // With later-run flags set, the count of home starts alone decides whether the rating
        // prompt appears.
        laterRun();
        // Starts 1 and 2 must show no rating dialog, and start 3 must show one titled
        // rate_app_title.
        for (int start = 1; start <= 3; start++) {
            Robolectric.buildActivity(HomeActivity.class).setup();
            Api.await(() -> true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean rating = dialog instanceof MaterialDialog && dialog.isShowing()
                    && ((MaterialDialog) dialog).getTitleView().getText().toString().equals(app.getString(R.string.rate_app_title));
            // The message names the start that failed.
            assertEquals("start " + start, start == 3, rating);
            // A start may show no dialog at all, so null is skipped; any dialog shown is dismissed
            // so the next start is judged alone.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the rating opens a link whose data holds id= followed by the app's package
        // name.
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().contains("id=" + app.getPackageName()));
    }

    @Test
    public void theIntroPlaysAgainFromTheSettings() {
        launch(launcher());
        laterRun();
        Activity prefs = openPreferences();
        prefs.findViewById(R.id.app_intro).performClick();
        // Replaying the intro sends the app to home.
        assertEquals(HomeActivity.class.getName(), Api.awaitStart().getComponent().getClassName());
        // The replay works by setting the flags back to a first run with the intro not yet shown.
        assertTrue(CREAPreference.getInstance(app).isFirstRun());
        assertFalse(CREAPreference.getInstance(app).introShown());

        // On a first run the intro screen would start with the terms; from the settings it plays the intro.
        prefs.findViewById(R.id.preference_support_app_intro).performClick();
        AppCompatActivity intro = start(IntroScreenActivity.class, Api.awaitStart());
        // The intro is recognised by its fragment tag, not by the activity class alone.
        assertNotNull(intro.getSupportFragmentManager().findFragmentByTag("NEW_INTRO_SCREEN"));
    }

    @Test
    public void developerUrlTakesTheNextStartToThatServer() throws Exception {
        // Asks for port 0 and reads the port it got back with getPort; this second server lets the
        // test tell which server the app talks to.
        ApiServer other = ApiServer.start(0);
        try {
            // A saved search, so the check below can show that saving a new URL clears the search
            // history.
            SearchDatabaseUtil.saveSearchHistory(app, new Search());
            Activity prefs = openPreferences();
            View version = prefs.findViewById(R.id.version_layout);
            View developer = prefs.findViewById(R.id.developer_layout);
            // Nine taps leave the developer entry hidden; the tenth, below, shows it.
            for (int tap = 1; tap < 10; tap++) {
                version.performClick();
            }
            assertEquals(View.GONE, developer.getVisibility());
            version.performClick();
            assertEquals(View.VISIBLE, developer.getVisibility());

            developer.performClick();
            Activity settings = start(DeveloperActivity.class, Api.awaitStart());
            EditText url = (EditText) settings.findViewById(R.id.url_value);
            Button save = (Button) settings.findViewById(R.id.save_btn);
            url.setText("localhost:" + other.getPort());
            // Host and port with no scheme must leave Save disabled; the full base URL enables it.
            assertFalse(save.isEnabled());
            url.setText(other.getBaseUrl());
            assertTrue(save.isEnabled());
            // Saving signs out and ends the process with status 0; exitStatus catches that exit so
            // the test goes on.
            assertEquals(0, exitStatus(save));

            assertTrue(SearchDatabaseUtil.getAllSearchHistory(app).isEmpty());
            // Runs the application's startup again, as a new process would, so the next launch
            // reads the saved URL.
            app.onCreate();
            launch(launcher());
            // The relaunch must send its version check to the new server.
            assertTrue(other.getRequests().stream().anyMatch(r -> r.startsWith("GET applicationdata.svc/versioncheck")));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the extra server running.
            other.stop();
        }
    }

    /**
     * Clicks the view, which ends the process once the sign-out it starts is done, and gives the
     * status it ends with.
     */
    private static int exitStatus(View view) throws InterruptedException {
        // -1 means no exit has been seen yet; any code passed to exit replaces it.
        final int[] status = {-1};
        // Allows every permission check except exit, which it records and refuses by throwing, so
        // the JVM running the tests stays up.
        SecurityManager manager = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        };
        System.setSecurityManager(manager);
        try {
            view.performClick();
            // Runs the main looper in 10 ms steps and also sleeps 10 ms, so work on other threads
            // can finish; it gives up after 1000 rounds, about 10 s of looper time.
            for (int wait = 0; wait < 1000 && status[0] == -1; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (SecurityException e) {
            // the process would end here
        } finally {
            // Removed in finally, so later tests run without the exit trap.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
