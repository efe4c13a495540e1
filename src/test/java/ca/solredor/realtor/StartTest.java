/*
 * Robolectric tests that drive the app from its launcher entry and check where it goes. Each test
 * builds an activity, waits through Api for background work or for the next started intent, then
 * checks that intent's target class, stored preferences, local database rows or visible views. The
 * preference flags set before launch choose the route: untouched preferences lead to the intro,
 * while the intro marked shown with the first and second run flags cleared leads home.
 */
package ca.solredor.realtor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import ca.solredor.creaservice.core.Database.LookupDatabaseUtils;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.IntroScreenActivity;
import ca.solredor.realtor.activities.LoadingActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as a user starts it: the launcher's intent to LoadingActivity, its requests to
 * the replacement server, and the screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        // Taken again before every test, so each test works against that test's own application
        // instance.
        app = RuntimeEnvironment.getApplication();
    }

    private void launch() {
        // Built like the intent a home screen sends (action MAIN, category LAUNCHER), so
        // LoadingActivity sees the same intent as on a real start; setup() then runs create, start
        // and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoadingActivity.class.getName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
    }

    @Test
    public void firstRunLoadsTheServerDataAndShowsTheIntro() {
        launch();
        // The asserts after this read what loading left behind, so they only hold once the next
        // screen's intent has been handed back.
        Intent next = Api.awaitStart();

        assertEquals(IntroScreenActivity.class.getName(), next.getComponent().getClassName());
        // Besides the next screen, loading must have stored data: a resource row, a lookup with
        // three items, and non-empty keyword strings in both languages.
        assertNotNull(ResourceDatabaseUtils.getResourceById(app, "2104"));
        assertEquals(3, LookupDatabaseUtils.getLookupById(app, "27").ItemCollection.size());
        assertFalse(CREAPreference.getInstance(app).getKeywordEnglish().isEmpty());
        assertFalse(CREAPreference.getInstance(app).getKeywordFrench().isEmpty());
    }

    @Test
    public void laterRunGoesHome() {
        CREAPreference preference = CREAPreference.getInstance(app);
        // All three flags are set so that none of the first-run paths applies and the start goes
        // to HomeActivity.
        preference.introShown(true);
        preference.setSecondRun(false);
        preference.setFirstRun(false);
        launch();

        assertEquals(HomeActivity.class.getName(), Api.awaitStart().getComponent().getClassName());
    }

    @Test
    public void anOutdatedVersionStopsAtTheUpdateDialog() throws Exception {
        // Robolectric's package manager reports 3.1.0 as the installed version, which this test
        // expects the start to treat as outdated.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1.0";
        launch();
        Api.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        // The sleep and the extra wait give any delayed start time to happen, so the null check
        // proves the dialog stops the way on, not only that nothing had started yet.
        Thread.sleep(1000);
        Api.await(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeListsMyStuffAndItsTilesOpenTheSearch() {
        CREAPreference.getInstance(app).introShown(true);
        Api.grantPermissions();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's views are awaited rather than read right after setup().
        Api.await(() -> home.findViewById(R.id.home_all_listings) != null);

        RecyclerView myStuff = (RecyclerView) home.findViewById(R.id.home_my_stuff_list);
        // My Stuff must hold five tiles, and the open-houses tile must start the search with
        // search_mode OPEN_HOUSE.
        assertEquals(5, myStuff.getAdapter().getItemCount());
        home.findViewById(R.id.home_open_houses_listings).performClick();
        Intent search = Api.awaitStart();
        assertEquals(SearchListingsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("OPEN_HOUSE", search.getStringExtra("search_mode"));
    }

    @Test
    public void backOnHomeLeavesOnceItsTooltipsHaveBeenSeen() {
        CREAPreference preference = CREAPreference.getInstance(app);
        preference.introShown(true);
        // Per the test's name, the promo date set to now and tooltips turned off keep home from
        // showing either, so back reaches the activity itself and finishes it.
        preference.setLastDisplayLoginPromoDate(System.currentTimeMillis());
        preference.setHomeTooltipNeeded(false);
        Api.grantPermissions();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Api.await(() -> home.findViewById(R.id.home_all_listings) != null);

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
