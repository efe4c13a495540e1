/*
 * Robolectric tests that drive the app's own screens through favourites, notes, saved searches,
 * the My Stuff lists and e-mailing listings, all against a stub ApiServer. Before each test, setUp
 * picks up the application and server, skips the intro and first-run flags, and asserts that the
 * launch reaches HomeActivity. The private helpers build activities, lay out their lists so that
 * rows exist, click views, answer dialogs and wait with Api.await. Each test then checks two
 * things: the in-memory Consumer, and what the server recorded in its requests, e-mails and
 * accounts. The signed-in tests first register and verify an account through the server's sign-in
 * endpoints and then log in from LoginActivity.
 */
package ca.solredor.realtor;

import static ca.solredor.testsupport.Api.lastSearch;
import static ca.solredor.testsupport.Api.searches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;
import ca.solredor.realtor.activities.EmailActivity;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.ListedPropertiesActivity;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.activities.MyStuffActivity;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.activities.SavedSearchActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.fragments.PropertyDetailsFragment;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import antistatic.spinnerwheel.WheelHorizontalView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanneto.joomo.joomo.JoomoManager;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

/**
 * Favourites, notes, saved searches, My Stuff and e-mailing a listing to a friend, from the
 * screens a user starts them from, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyStuffTest {

    /**
     * Set in setUp for every test; screens, preferences, resource strings and the Consumer are all
     * looked up through it.
     */
    private Application app;
    /**
     * The stub server from Api.server(); its base URL, recorded requests, sent e-mails and account
     * JSON are what the helpers and assertions read.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = Api.server();
        // Spinners select as on a device, as in the search tests.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Api.grantPermissions();
        // The intro and first/second-run flags are set so that the launch asserted below lands
        // straight on HomeActivity; if it does not, every test fails here in setUp.
        CREAPreference preference = CREAPreference.getInstance(app);
        preference.introShown(true);
        preference.setSecondRun(false);
        preference.setFirstRun(false);
        assertEquals(HomeActivity.class.getName(), Api.launch().getComponent().getClassName());
    }

    @After
    public void tearDown() {
        // A system property is JVM-wide, so it is cleared after each test so that it cannot carry
        // into test classes that run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ------------------------------------------------------------------------------ the user

    /** The listings as the search hands them to the details, fetched from the server by id. */
    private List<Listing> listings(String ids) throws Exception {
        // Posts the same form the app's search sends straight to the server, so the Listing
        // objects come back exactly as a search would hand them over. Ids may be comma-separated,
        // as in "23100001,23100006", and at most 50 results fit the one page asked for.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "Listing.svc/propertySearch_Post?").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("ApplicationId=47&CultureId=1&RecordsPerPage=50&CurrentPage=1&ListingIds=" + ids).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Parsed with the app's own parser and date format, so date fields come out as the
            // app's screens expect them; only the Results list is kept.
            return ((ListingSearchResponse) new JsonParser(ListingSearchResponse.class, CREAUtils.getDateFormat(app)).parse(json)).Results;
        }
    }

    /** The details of a listing, as a card of the search's list opens them. */
    private PropertiesListActivity details(String id) throws Exception {
        // The details screen reads its listings from BigDataHelper, so the fetched list must be
        // stored there before the activity is built; position 0 picks the first, and for a single
        // id the only, listing.
        BigDataHelper.getInstance().setCurrentListings(listings(id));
        Intent intent = new Intent(app, PropertiesListActivity.class).putExtra("position", 0);
        PropertiesListActivity details = Robolectric.buildActivity(PropertiesListActivity.class, intent).setup().get();
        // Waits for two things: the favourite star to exist, and a details fragment to hold its
        // full listing. Clicking the star before then would act on a listing that is not yet
        // loaded.
        Api.await(() -> details.findViewById(R.id.listing_favorite) != null && loaded(details.getSupportFragmentManager()));
        return details;
    }

    /** Whether the details shown have their full listing from the server. */
    private static boolean loaded(FragmentManager fragments) {
        // Searches the fragment tree depth first. Because && binds tighter than ||, a fragment
        // counts either when it is a PropertyDetailsFragment with a non-null mCurrentListing, or
        // when it is added and one of its children counts. Null entries and unadded fragments are
        // skipped.
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof PropertyDetailsFragment && ReflectionHelpers.getField(f, "mCurrentListing") != null
                    || f != null && f.isAdded() && loaded(f.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    /** Writes a note in the notes dialog of the details and saves it with Done. */
    private static void note(Activity details, String text) {
        // The note icon opens the notes dialog. After Done, a second AlertDialog asks for
        // confirmation, and its positive button is what saves, so both clicks are needed.
        details.findViewById(R.id.listing_note_iv).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((TextView) notes.findViewById(R.id.property_note_body)).setText(text);
        notes.findViewById(R.id.property_note_done).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Api.await(() -> true);
    }

    /**
     * setup() runs create, start, resume and visible, so the returned activity is fully shown.
     */
    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Home's My Stuff card at the position (1 favourites, 3 saved searches) tapped: the intent it starts. */
    private Intent card(int position) {
        // Home is rebuilt for every call, and the My Stuff list must be laid out first, because
        // findViewHolderForAdapterPosition returns null for rows that were never bound. The intent
        // returned is the one the tapped card started; it is not launched here.
        HomeActivity home = show(HomeActivity.class, new Intent(app, HomeActivity.class));
        Api.await(() -> home.findViewById(R.id.home_my_stuff_list) != null);
        RecyclerView cards = lay(home.findViewById(R.id.home_my_stuff_list));
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Api.awaitStart();
    }

    /** The list laid out tall and wide enough to show every row. */
    private static RecyclerView lay(RecyclerView list) {
        // Exact sizes of 2000 by 20000 pixels make the RecyclerView bind every row of the short
        // lists used here; rows beyond that height would still have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 20000);
        return list;
    }

    /** The listing ids of a list's cards, in order. */
    private static List<String> listed(Activity screen) {
        // Takes each row's adapter item id as its listing id, so it relies on the adapter
        // reporting listing ids as item ids. Before the adapter is set, the result is empty rather
        // than a crash.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.results_list)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ids.add(String.valueOf(adapter.getItemId(i)));
        }
        return ids;
    }

    /** The card of a list at the position, laid out. */
    private static View card(Activity screen, int position) {
        // Lays the list out before reading the holder, for the same reason as the home card list.
        return lay(screen.findViewById(R.id.results_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean searching(SearchListingsActivity search) {
        // Reports a search as still in progress while the map fragment has no view, or while its
        // loading message equals that resource string; searchAfter and searchScreen wait for this
        // to turn false.
        View map = search.getSupportFragmentManager().findFragmentById(R.id.search_listings_map_container).getView();
        return map == null || ((TextView) map.findViewById(R.id.loading_message)).getText().toString()
                .equals(CREAUtils.getStringByResourceID(search, "1867"));
    }

    /** Does what the user does on the search screen, then waits for the search it starts to be answered. */
    private static void searchAfter(SearchListingsActivity search, Runnable action) {
        // Counts the searches the server has answered before acting, so the wait ends only after a
        // new search arrives and the map has stopped loading; an action that starts no search
        // never satisfies it.
        int before = searches();
        action.run();
        Api.await(() -> searches() > before && !searching(search));
    }

    /** The search screen started by the intent, once its first search is answered. */
    private SearchListingsActivity searchScreen(Intent intent) {
        // Same count-then-wait as searchAfter, around building the screen, so callers get a screen
        // whose first search is already answered.
        int before = searches();
        SearchListingsActivity search = show(SearchListingsActivity.class, intent);
        Api.await(() -> searches() > before && !searching(search));
        return search;
    }

    private static void menu(SearchListingsActivity search, int id) {
        // Calls onOptionsItemSelected with the toolbar's own menu item instead of tapping it,
        // which runs the same handler without depending on the item being shown as an icon.
        Menu menu = ((Toolbar) search.findViewById(R.id.realtor_toolbar)).getMenu();
        search.onOptionsItemSelected(menu.findItem(id));
        Api.await(() -> true);
    }

    /** Saves the search shown under the name, as the save menu asks for it. */
    private static void save(SearchListingsActivity search, String name) {
        // The save action opens a MaterialDialog with a text input; the name is typed there and
        // confirmed with its positive button.
        menu(search, R.id.action_search_listings_save);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> true);
    }

    /**
     * Lays out the list first, then reads the given name view of every row, so the result follows
     * adapter order.
     */
    private static List<String> rows(RecyclerView list, int nameId) {
        lay(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** Swipes the row to the left, as a user deletes it, and confirms. */
    private static void swipeAway(RecyclerView list, int position) {
        // Worked gesture: DOWN at x 1500 in the row's vertical middle, then ten MOVE steps of 150
        // pixels each, 10 ms apart, reaching x 0 at step ten, then UP at t+110. That is 1500
        // pixels to the left in about a tenth of a second. The delete only happens once the
        // confirmation MaterialDialog that follows is accepted.
        View row = lay(list).findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1500, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 1500 - i * 150, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        Api.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> true);
    }

    // --------------------------------------------------------------------------------- tests

    @Test
    public void starredListingsAreTheFavouritesWithTheirNoteAndOneIsRemoved() throws Exception {
        // Each id gets a new details screen, and its star is tapped once, giving three favourites.
        for (String id : Arrays.asList("23100001", "23100004", "23100005")) {
            details(id).findViewById(R.id.listing_favorite).performClick();
            Api.await(() -> true);
        }
        // The note goes on a listing that is already a favourite, so the note count stays at one
        // while there are three favourites.
        note(details("23100004"), "Big yard");
        Consumer consumer = Consumer.getCurrent(app);
        assertEquals(3, consumer.user.Favourites.size());
        assertEquals("Big yard", consumer.getNoteForListingId("23100004").note);

        // Position 1 of home's My Stuff cards is the favourites card; its intent opens
        // ListedPropertiesActivity.
        ListedPropertiesActivity favourites = show(ListedPropertiesActivity.class, card(1));
        Api.await(() -> favourites.findViewById(R.id.results_list) != null && listed(favourites).size() == 3);
        // Sorted by price, lowest first; only the noted one shows its note.
        assertEquals(Arrays.asList("23100004", "23100005", "23100001"), listed(favourites));
        assertEquals(View.VISIBLE, card(favourites, 0).findViewById(R.id.listing_note_iv).getVisibility());
        assertEquals(View.GONE, card(favourites, 1).findViewById(R.id.listing_note_iv).getVisibility());

        // Card 2 is 23100001, the highest priced. Tapping its star removes it both from the list
        // and from the Consumer, so two remain.
        card(favourites, 2).findViewById(R.id.listing_favorite).performClick();
        Api.await(() -> listed(favourites).size() == 2);
        assertEquals(Arrays.asList("23100004", "23100005"), listed(favourites));
        assertFalse(Consumer.getCurrent(app).isFavoriteListing("23100001"));
        assertEquals(2, Consumer.getCurrent(app).user.Favourites.size());
    }

    @Test
    public void aFavouriteStarredOnASearchCardShowsWithItsPriceAndOpensUnderItsOwnAddress() throws Exception {
        // A default-mode search centred on the given latitude and longitude, not taken from the
        // device location.
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "DEFAULT")
                .putExtra("latitude", 45.41).putExtra("longitude", -75.69).putExtra("NOT_NEAR_ME", false);
        SearchListingsActivity search = searchScreen(intent);
        // Switches the search screen from map to list so that the cards can be tapped.
        menu(search, R.id.action_search_listings_view);
        RecyclerView cards = search.getSupportFragmentManager().findFragmentById(R.id.search_listings_list_container).getView()
                .findViewById(R.id.results_list);
        Api.await(() -> cards.getAdapter().getItemCount() > 0);
        // Walks the cards until it reaches listing 23100001, which the test expects this search to
        // return.
        int position = 0;
        while (cards.getAdapter().getItemId(position) != 23100001L) {
            position++;
        }
        lay(cards).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.listing_favorite).performClick();
        // A second favourite, this one starred from the details screen instead of a search card.
        details("23100002").findViewById(R.id.listing_favorite).performClick();

        // The list shows home's favourites at once (one of them a placeholder) and asks the server
        // for their details. Volley has put the answer on the main looper before the list starts,
        // so it runs before the sort that the first list posts when it starts.
        Intent favouritesCard = card(1);
        // The app's Volley queue is reached by reflection. The listener remembers the
        // propertySearch_Post request when it is queued, and counts down once that same request
        // has finished its network dispatch.
        RequestQueue queue = ReflectionHelpers.getField(JoomoManager.getInstance().getAPIManager(), "mRequestQueue");
        Request<?>[] asked = {null};
        CountDownLatch answered = new CountDownLatch(1);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("propertySearch_Post")) {
                asked[0] = request;
            } else if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request == asked[0]) {
                answered.countDown();
            }
        });
        // Only create() runs before the latch wait, which holds back start until the server's
        // answer is in; the call order here is what produces the ordering the comment above
        // describes.
        ActivityController<ListedPropertiesActivity> controller = Robolectric.buildActivity(ListedPropertiesActivity.class, favouritesCard).create();
        // Fails the test if the request has not been answered within 10 seconds.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        ListedPropertiesActivity favourites = controller.start().postCreate(null).resume().visible().get();
        Api.await(() -> listed(favourites).size() == 2);
        // Looked up by id because the list's order is not what this test checks.
        View starred = card(favourites, listed(favourites).indexOf("23100001"));
        assertEquals(View.GONE, starred.findViewById(R.id.listing_dead_layout).getVisibility());
        assertEquals("$1,289,000", ((TextView) starred.findViewById(R.id.listing_price)).getText().toString());

        // Tapping the card body, not its star, opens the details pager inside the same activity,
        // with the listing's address as the title.
        starred.findViewById(R.id.listing_card).performClick();
        Api.await(() -> favourites.findViewById(R.id.pager) != null);
        assertEquals("412 Fifth Avenue", favourites.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aSavedSearchOpensFromMyStuffWithItsFilterAndPlaceAndIsDeleted() {
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "DEFAULT")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72).putExtra("NOT_NEAR_ME", false);
        SearchListingsActivity search = searchScreen(intent);
        menu(search, R.id.action_search_listings_filter);
        ((WheelHorizontalView) search.findViewById(R.id.listing_search_bedroom_wheel_filter)).setCurrentItem(3, false, true);
        searchAfter(search, () -> search.findViewById(R.id.search_listings_filter_apply).performClick());
        // Keeps the form of the search just sent, so the reopened saved search can be compared
        // with it field by field.
        Map<String, String> saved = lastSearch();
        assertEquals("3-0", saved.get("BedRange"));
        // The same search is saved under two names. Changing the type spinner to position 1 then
        // starts a new search, which is saved as the third.
        save(search, "Three bedrooms");
        save(search, "Second look");
        searchAfter(search, () -> ((Spinner) search.findViewById(R.id.search_listing_type_spinner)).setSelection(1));
        save(search, "Shops");
        assertEquals(3, Consumer.getCurrent(app).user.Searches.size());

        // The list opens on the commercial tab, the mode the user is in; the other tab lists the homes.
        SavedSearchActivity list = show(SavedSearchActivity.class, card(3));
        Api.await(() -> list.findViewById(R.id.search_history) != null);
        RecyclerView rows = list.findViewById(R.id.search_history);
        assertEquals(Arrays.asList("Shops"), rows(rows, R.id.search_history_name));
        ((ViewPager) list.findViewById(R.id.saved_search_rescom_pager)).setCurrentItem(0);
        Api.await(() -> true);
        assertEquals(Arrays.asList("Second look", "Three bedrooms"), rows(rows, R.id.search_history_name));
        // Row 1 is the search saved first, the bedroom filter; opening it starts the search screen
        // in SAVED mode.
        lay(rows).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent again = Api.awaitStart();
        assertEquals("SAVED", again.getStringExtra("search_mode"));
        searchScreen(again);
        Map<String, String> sent = lastSearch();
        // Each key is used as the assertion message, so a failure names the field whose value
        // differs between the original search and the reopened one.
        for (String key : Arrays.asList("BedRange", "LatitudeMin", "LatitudeMax", "LongitudeMin", "LongitudeMax", "PropertyTypeGroupId", "TransactionTypeId")) {
            assertEquals(key, saved.get(key), sent.get(key));
        }

        // Removes row 1 with a swipe. The delete button then clears the rows left on this tab
        // after confirmation, and the saved search on the other tab stays in the Consumer.
        swipeAway(rows, 1);
        assertEquals(Arrays.asList("Second look"), rows(rows, R.id.search_history_name));
        list.findViewById(R.id.delete_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> true);
        assertEquals(Arrays.asList("Shops"), names(Consumer.getCurrent(app).user.Searches));
        assertTrue(rows(rows, R.id.search_history_name).isEmpty());
    }

    @Test
    public void aSavedSearchNamedWithAPercentSignIsListedAsTyped() {
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "DEFAULT")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72).putExtra("NOT_NEAR_ME", false);
        // The name contains a percent sign; the assertion below requires the row to show exactly
        // the characters typed.
        save(searchScreen(intent), "Condos 100% downtown");
        SavedSearchActivity list = show(SavedSearchActivity.class, card(3));
        Api.await(() -> list.findViewById(R.id.search_history) != null);
        assertEquals(Arrays.asList("Condos 100% downtown"), rows(list.findViewById(R.id.search_history), R.id.search_history_name));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletInLandscapeTheSavedSearchPickedFillsTheFilterBesideTheList() {
        SearchListingsActivity search = searchScreen(new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "DEFAULT")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72).putExtra("NOT_NEAR_ME", false));
        save(search, "Glebe");
        save(search, "Westboro");
        SavedSearchActivity list = show(SavedSearchActivity.class, card(3));
        Api.await(() -> list.findViewById(R.id.search_history) != null);
        // Rows are newest first, so row 0 is the search saved second and row 1, tapped here, is
        // the one saved first, whose name appears in the pane.
        RecyclerView rows = lay(list.findViewById(R.id.search_history));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        TextView picked = list.findViewById(R.id.saved_search_name);
        Api.await(() -> picked.getText().length() > 0);
        assertEquals("Glebe", picked.getText().toString());
        // The row picked takes the other grey; the first row, highlighted at the start, gives it up.
        assertEquals(app.getResources().getColor(R.color.greyBackColor), shade(rows, 1));
        assertEquals(app.getResources().getColor(R.color.lighterGreyBackColor), shade(rows, 0));
    }

    private static int shade(RecyclerView rows, int position) {
        // Reads the colour of the row's swipable container; the cast requires its background to be
        // a plain ColorDrawable.
        View row = lay(rows).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.swipable_container);
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private List<ApiServer.SentEmail> emailsTo(String address) {
        // Keeps, in server order, the recorded e-mails whose recipient list contains the address.
        List<ApiServer.SentEmail> sent = new ArrayList<>();
        for (ApiServer.SentEmail e : server.getEmails()) {
            if (e.to.contains(address)) {
                sent.add(e);
            }
        }
        return sent;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void aListingIsEmailedToAFriendWithACopyAndAnEmptyOrBadAddressIsRefused() throws Exception {
        // The share button on the details screen starts the e-mail form with email_friend set to
        // true.
        details("23100002").findViewById(R.id.property_bar_share).performClick();
        Intent intent = Api.awaitStart();
        assertTrue(intent.getBooleanExtra("email_friend", false));
        EmailActivity email = show(EmailActivity.class, intent);
        Api.await(() -> email.findViewById(R.id.email_submit) != null);
        type(email, R.id.email_name, "Ann Lee");
        type(email, R.id.email_address, "ann@example.com");
        // Remembers how many requests there are before submitting, so only requests made after
        // this point are searched for an email.svc call.
        int before = server.getRequests().size();
        email.findViewById(R.id.email_submit).performClick();
        Api.await(() -> true);
        // The form names what is missing and sends nothing.
        String message = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.contains(CREAUtils.getStringByResourceID(app, "2305")));
        assertFalse(server.getRequests().subList(before, server.getRequests().size()).stream().anyMatch(r -> r.contains("email.svc")));

        // An address the server cannot use: the form tells it was not sent and stays.
        type(email, R.id.email_destination, "bo@");
        email.findViewById(R.id.email_submit).performClick();
        // Waits for the toast with that resource text. The form must not finish, so the user can
        // correct the address.
        Api.await(() -> CREAUtils.getStringByResourceID(app, "2397").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(email.isFinishing());

        type(email, R.id.email_destination, "bo@example.com");
        ((Checkable) email.findViewById(R.id.email_cc)).setChecked(true);
        email.findViewById(R.id.email_submit).performClick();
        Api.await(email::isFinishing);
        ApiServer.SentEmail sent = emailsTo("bo@example.com").get(0);
        assertEquals("friend", sent.kind);
        assertEquals(Arrays.asList("bo@example.com", "ann@example.com"), sent.to);
        assertEquals("23100002", sent.params.get("PropertyId"));
        assertEquals("OT24502", sent.params.get("ReferenceNumber"));
        assertEquals("Ann Lee", CREAPreference.getInstance(app).getEmailSenderName());
    }

    @Test
    public void severalFavouritesAreEmailedFromMyStuff() throws Exception {
        Consumer consumer = Consumer.getCurrent(app);
        // Favourites are added to the Consumer directly and saved before the screen opens, so the
        // list starts with both.
        for (Listing listing : listings("23100001,23100006")) {
            consumer.user.Favourites.add(Favourite.from(listing, "1"));
        }
        consumer.saveAndWait(app);
        // PropertiesListActivity shows the saved favourites when KEY_SCREEN_TYPE is FAVOURITES.
        Intent intent = new Intent(app, PropertiesListActivity.class).putExtra("KEY_SCREEN_TYPE", PropertiesListActivity.SCREEN_TYPE.FAVOURITES);
        PropertiesListActivity favourites = show(PropertiesListActivity.class, intent);
        Api.await(() -> favourites.findViewById(R.id.results_list) != null && listed(favourites).size() == 2);
        Menu menu = ((Toolbar) favourites.findViewById(R.id.realtor_toolbar)).getMenu();
        favourites.onOptionsItemSelected(menu.findItem(R.id.action_share_lists_with_icon));
        EmailActivity email = show(EmailActivity.class, Api.awaitStart());
        Api.await(() -> email.findViewById(R.id.email_submit) != null);
        type(email, R.id.email_name, "Cy");
        type(email, R.id.email_address, "cy@example.com");
        type(email, R.id.email_destination, "dee@example.com");
        email.findViewById(R.id.email_submit).performClick();
        Api.await(email::isFinishing);
        ApiServer.SentEmail sent = emailsTo("dee@example.com").get(0);
        assertEquals("favourites", sent.kind);
        assertEquals(Arrays.asList("dee@example.com"), sent.to);
        // PropertyIds is compared as a set because the order of the ids is not checked.
        assertEquals(new HashSet<>(Arrays.asList("23100001", "23100006")), new HashSet<>(Arrays.asList(sent.params.get("PropertyIds").split(","))));
    }

    @Test
    public void aGuestKeepsFiftyFavouritesAndFiveSearchesThenIsOfferedTheSignIn() throws Exception {
        Consumer consumer = Consumer.getCurrent(app);
        // The 49 placeholder favourites have ids "23990" through "239948", so the starred listing
        // makes exactly 50.
        for (int i = 0; i < 49; i++) {
            consumer.user.Favourites.add(Favourite.from("2399" + i, "1", "-75.7", "45.4"));
        }
        consumer.saveAndWait(app);
        PropertiesListActivity details = details("23100001");
        details.findViewById(R.id.listing_favorite).performClick();
        Api.await(() -> true);
        assertEquals(50, consumer.user.Favourites.size());
        PropertiesListActivity more = details("23100004");
        // The 51st star is refused, the listing is not added, and a dialog shows with a sign-in
        // button that starts LoginActivity.
        more.findViewById(R.id.listing_favorite).performClick();
        Api.await(() -> true);
        assertFalse(consumer.isFavoriteListing("23100004"));
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        full.findViewById(R.id.fav_dialog_sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), Api.awaitStart().getComponent().getClassName());

        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "DEFAULT")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72).putExtra("NOT_NEAR_ME", false);
        SearchListingsActivity search = searchScreen(intent);
        // Five saves reach the guest limit. The sixth save action shows no MaterialDialog name
        // prompt, and the count stays at 5.
        for (int i = 1; i <= 5; i++) {
            save(search, "Search " + i);
        }
        assertEquals(5, consumer.user.Searches.size());
        menu(search, R.id.action_search_listings_save);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(5, consumer.user.Searches.size());
    }

    @Test
    public void anExpiredFavouriteIsShownAsSuchAndLeavingRemovesItWithItsNote() {
        Consumer consumer = Consumer.getCurrent(app);
        // 23100002 gets a normal card. 23199999, which also has a note, is the one the list shows
        // first with its dead layout visible.
        consumer.user.Favourites.add(Favourite.from("23100002", "1", "-75.6951", "45.4176"));
        consumer.user.Favourites.add(Favourite.from("23199999", "1", "-75.69", "45.41"));
        Note note = new Note();
        note.id = "23199999";
        note.note = "Call the agent";
        consumer.user.Notes.add(note);
        consumer.saveAndWait(app);

        Intent intent = new Intent(app, PropertiesListActivity.class).putExtra("KEY_SCREEN_TYPE", PropertiesListActivity.SCREEN_TYPE.FAVOURITES);
        PropertiesListActivity favourites = show(PropertiesListActivity.class, intent);
        Api.await(() -> favourites.findViewById(R.id.results_list) != null && listed(favourites).size() == 2);
        assertEquals(Arrays.asList("23199999", "23100002"), listed(favourites));
        assertEquals(View.VISIBLE, card(favourites, 0).findViewById(R.id.listing_dead_layout).getVisibility());
        assertEquals(View.GONE, card(favourites, 1).findViewById(R.id.listing_dead_layout).getVisibility());

        // Leaving the list drops the dead favourite together with its note and keeps the live one.
        favourites.onBackPressed();
        Api.await(favourites::isFinishing);
        assertEquals(Arrays.asList("23100002"), ids(consumer.user.Favourites));
        assertEquals(null, consumer.getNoteForListingId("23199999"));
    }

    /**
     * Maps the social Search model to its names, keeping the list's order.
     */
    private static List<String> names(List<ca.solredor.creaservice.core.model.social.Search> searches) {
        List<String> names = new ArrayList<>();
        for (ca.solredor.creaservice.core.model.social.Search search : searches) {
            names.add(search.name);
        }
        return names;
    }

    /**
     * Maps favourites to their ids, keeping the list's order.
     */
    private static List<String> ids(List<Favourite> favourites) {
        List<String> ids = new ArrayList<>();
        for (Favourite f : favourites) {
            ids.add(f.id);
        }
        return ids;
    }

    @Test
    public void aSavedSearchsUrlGivesBackItsFilterAndArea() {
        Search search = new Search();
        search.searchName = "Open houses";
        // The filter starts from the app's defaults for DEFAULT mode, so the transaction type and
        // property type it carries are the defaults checked after the round trip.
        SearchFilter filter = CREAUtils.getDefaultSearchFilter(app, "DEFAULT");
        filter.minPrice = CreaServiceUtils.getLookupItemFromLookupTypeAndId(app, "MinSalePrices", "600000");
        filter.maxPrice = CreaServiceUtils.getLookupItemFromLookupTypeAndId(app, "MaxSalePrices", "1000000");
        filter.bedroomCount = CreaServiceUtils.getLookupItemFromLookupTypeAndId(app, "BedRooms", "3-0");
        filter.keyword = "pool table";
        filter.garage = true;
        // The hours, minutes, seconds and milliseconds are all zeroed, so the Date compared after
        // the round trip is exact; the end date is seven days after the start.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 17, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        filter.OpenHouse = true;
        filter.OpenHouseStartDate = day.getTime();
        day.add(Calendar.DATE, 7);
        filter.OpenHouseEndDate = day.getTime();
        search.searchFilter = filter;
        // The centre is set by the constructor, and the bounds are then overwritten; the bounds
        // are what must survive the round trip.
        search.locationParameters = new LocationParameters("", 45.41, -75.69);
        search.locationParameters.latitudeMin = 45.25;
        search.locationParameters.latitudeMax = 45.5;
        search.locationParameters.longitudeMin = -76.0;
        search.locationParameters.longitudeMax = -75.5;

        // from() turns the search into a stored URL on the server's propertySearch_Post, and to()
        // rebuilds a Search from that URL for the current user.
        ca.solredor.creaservice.core.model.social.Search saved = ca.solredor.creaservice.core.model.social.Search.from(search);
        assertTrue(saved.url, saved.url.startsWith(server.getBaseUrl() + "Listing.svc/propertySearch_Post?"));
        Search back = saved.to(app, Consumer.getCurrent(app).user);
        assertEquals("Open houses", back.searchName);
        assertEquals("600000", back.searchFilter.minPrice.ID);
        assertEquals("1000000", back.searchFilter.maxPrice.ID);
        assertEquals("3-0", back.searchFilter.bedroomCount.ID);
        assertEquals("pool table", back.searchFilter.keyword);
        assertTrue(back.searchFilter.garage);
        assertTrue(back.searchFilter.OpenHouse);
        assertEquals(filter.OpenHouseStartDate, back.searchFilter.OpenHouseStartDate);
        assertEquals(filter.OpenHouseEndDate, back.searchFilter.OpenHouseEndDate);
        assertEquals(filter.transactionTypeId, back.searchFilter.transactionTypeId);
        assertEquals(filter.propertyType.ID, back.searchFilter.propertyType.ID);
        assertEquals(45.25, back.locationParameters.latitudeMin, 1e-9);
        assertEquals(45.5, back.locationParameters.latitudeMax, 1e-9);
        assertEquals(-76.0, back.locationParameters.longitudeMin, 1e-9);
        assertEquals(-75.5, back.locationParameters.longitudeMax, 1e-9);
    }

    @Test
    public void notesAreChangedDeletedAndExportedWhenTheirFavouriteGoesFromMyStuff() throws Exception {
        Consumer consumer = Consumer.getCurrent(app);
        for (Listing listing : listings("23100001,23100004")) {
            consumer.user.Favourites.add(Favourite.from(listing, "1"));
        }
        Note note = new Note();
        note.id = "23100004";
        note.note = "Big yard";
        consumer.user.Notes.add(note);
        consumer.saveAndWait(app);

        MyStuffActivity myStuff = show(MyStuffActivity.class, new Intent(app, MyStuffActivity.class));
        RecyclerView rows = lay(myStuff.findViewById(R.id.my_stuff_list));
        // Row 2 of My Stuff starts the favourites list in FAVOURITES mode.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = Api.awaitStart();
        assertEquals(PropertiesListActivity.SCREEN_TYPE.FAVOURITES, intent.getSerializableExtra("KEY_SCREEN_TYPE"));
        PropertiesListActivity favourites = show(PropertiesListActivity.class, intent);
        Api.await(() -> favourites.findViewById(R.id.results_list) != null && listed(favourites).size() == 2);
        // With exactly two cards, the card that is not the noted one is at 1 - noted: 0 becomes 1
        // and 1 becomes 0.
        int noted = listed(favourites).indexOf("23100004"), other = 1 - noted;

        // The note changed and saved, then closed.
        card(favourites, noted).findViewById(R.id.listing_note_iv).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        assertEquals("Big yard", ((TextView) notes.findViewById(R.id.property_note_body)).getText().toString());
        ((TextView) notes.findViewById(R.id.property_note_body)).setText("Big yard, old roof");
        // Save stores the changed text, and Done then closes the dialog without the confirmation
        // the details screen asks for.
        notes.findViewById(R.id.property_note_save).performClick();
        notes.findViewById(R.id.property_note_done).performClick();
        assertFalse(notes.isShowing());
        assertEquals("Big yard, old roof", consumer.getNoteForListingId("23100004").note);

        // A note written on the other one, then deleted: the favourite stays.
        PropertiesListActivity other1 = details(listed(favourites).get(other));
        note(other1, "Too far");
        assertEquals("Too far", consumer.getNoteForListingId("23100001").note);
        other1.findViewById(R.id.listing_note_iv).performClick();
        // Deleting asks for confirmation. Only the note goes, and the listing stays a favourite.
        ShadowDialog.getLatestDialog().findViewById(R.id.property_note_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Api.await(() -> true);
        assertEquals(null, consumer.getNoteForListingId("23100001"));
        assertTrue(consumer.isFavoriteListing("23100001"));

        // The noted favourite taken off: its note is exported, then both go.
        card(favourites, noted).findViewById(R.id.listing_favorite).performClick();
        // Unstarring a favourite that has a note opens the keep-notes dialog. Export starts a
        // chooser whose wrapped share intent carries the note text, and the favourite and its note
        // are then removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_keep_notes_export).performClick();
        Intent chooser = Api.awaitStart();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Big yard, old roof", share.getStringExtra(Intent.EXTRA_TEXT));
        Api.await(() -> listed(favourites).size() == 1);
        assertFalse(Consumer.getCurrent(app).isFavoriteListing("23100004"));
        assertEquals(null, Consumer.getCurrent(app).getNoteForListingId("23100004"));
    }

    // ------------------------------------------------------------------------------ signed in

    private JsonObject call(String method, String form) throws Exception {
        // Posts a form to a server method path and parses the answer with Gson's JsonParser,
        // written out in full because the other JsonParser import is the app's.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new com.google.gson.JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * A verified account signed up at the sign-in service, that answered "more about you" earlier,
     * signed in from the sign-in screen; its UID.
     */
    private String signedIn(String name) throws Exception {
        // nanoTime makes each address unique, so several sign-ups against the same server do not
        // collide.
        String email = name + "." + System.nanoTime() + "@example.com";
        String token = call("accounts.initRegistration", "").get("regToken").getAsString();
        // %23 in the form is the URL encoding of '#', so this is the same password that is typed
        // on the sign-in screen below.
        String uid = call("accounts.register", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=Secret%23123&regToken=" + token
                + "&profile=" + URLEncoder.encode("{\"firstName\":\"" + name + "\",\"lastName\":\"Lee\"}", "UTF-8")).get("UID").getAsString();
        call("accounts.finalizeRegistration", "regToken=" + token);
        // Stores the "more about you" answer in the account data before the first sign-in.
        call("Consumer.svc/idsSetAccountInfo", "UID=" + uid + "&data=" + URLEncoder.encode("{\"More_About_You\":\"Continue\"}", "UTF-8"));
        // Opens the link of every verification e-mail sent to this address, which completes
        // verification on the server.
        for (ApiServer.SentEmail e : server.getEmails()) {
            if (e.kind.equals("verification") && e.to.contains(email)) {
                try (InputStream in = new URL(e.params.get("link")).openStream()) {
                    in.readAllBytes();
                }
            }
        }
        LoginActivity login = show(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "Secret#123");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(HomeActivity.class.getName(), Api.awaitStart().getComponent().getClassName());
        // Sign-in is finished only once the current Consumer is no longer a guest, which can be
        // after home has started.
        Api.await(() -> !Consumer.getCurrent(app).isGuest());
        return uid;
    }

    /** The ids kept in the account's list (Favourites, Notes) on the server. */
    private List<String> kept(String uid, String list, String field) {
        List<String> values = new ArrayList<>();
        // Reads the named array under the account's "user" object on the server and takes one
        // string field from each entry.
        for (JsonElement e : server.getAccounts().get(uid).getAsJsonObject("user").getAsJsonArray(list)) {
            values.add(e.getAsJsonObject().get(field).getAsString());
        }
        return values;
    }

    @Test
    public void aSignedInUsersFavouriteNoteAndSearchAreKeptInTheAccountAndTheNoteGoesWithTheEmail() throws Exception {
        String uid = signedIn("Ivy");
        // Waits until the server's copy of the account lists exactly this favourite, not just the
        // local Consumer.
        details("23100001").findViewById(R.id.listing_favorite).performClick();
        Api.await(() -> kept(uid, "Favourites", "id").equals(Arrays.asList("23100001")));
        PropertiesListActivity details = details("23100001");
        note(details, "Nice porch");
        Api.await(() -> kept(uid, "Notes", "note").equals(Arrays.asList("Nice porch")));
        // The recorded request lines are lower-case here, so the prefix is matched in lower case
        // while the UID check stays exact.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("POST consumer.svc/idssetaccountinfo") && r.contains("UID=" + uid)));

        details.findViewById(R.id.property_bar_share).performClick();
        EmailActivity email = show(EmailActivity.class, Api.awaitStart());
        Api.await(() -> email.findViewById(R.id.email_submit) != null);
        type(email, R.id.email_name, "Ivy Lee");
        type(email, R.id.email_address, "ivy@example.com");
        type(email, R.id.email_destination, "jo@example.com");
        ((Checkable) email.findViewById(R.id.share_include_notes)).setChecked(true);
        email.findViewById(R.id.email_submit).performClick();
        // Notes go out only with the account's consent, which the user gives here.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Api.await(email::isFinishing);
        ApiServer.SentEmail sent = emailsTo("jo@example.com").get(0);
        assertTrue(sent.body, sent.body.contains("Note: Nice porch"));
        assertEquals(uid, sent.params.get("UID"));
        Api.await(() -> server.getAccounts().get(uid).getAsJsonObject("user").get("Notes_include").getAsBoolean());

        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "DEFAULT")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72).putExtra("NOT_NEAR_ME", false);
        // The saved search reaches the account under its name, with a URL on propertySearch_Post.
        save(searchScreen(intent), "Near the office");
        Api.await(() -> kept(uid, "Searches", "name").equals(Arrays.asList("Near the office")));
        assertTrue(kept(uid, "Searches", "url").get(0).contains("propertySearch_Post?"));
    }

    @Test
    public void aSignedInUserKeeps150FavouritesAnd50Searches() throws Exception {
        signedIn("Kim");
        Consumer consumer = Consumer.getCurrent(app);
        // 150 placeholders fill the signed-in limit without being saved, so starring one more is
        // refused and the dialog shows that resource's text.
        for (int i = 0; i < 150; i++) {
            consumer.user.Favourites.add(Favourite.from("2399" + i, "1", "-75.7", "45.4"));
        }
        details("23100001").findViewById(R.id.listing_favorite).performClick();
        Api.await(() -> true);
        assertFalse(consumer.isFavoriteListing("23100001"));
        assertEquals(CREAUtils.getStringByResourceID(app, "4058"), dialogText());

        // One favourite is removed, and 49 searches are added directly. The one saved through the
        // screen then makes 50, and the next save action shows the limit text instead of a name
        // prompt.
        consumer.user.Favourites.remove(0);
        for (int i = 0; i < 49; i++) {
            ca.solredor.creaservice.core.model.social.Search saved = new ca.solredor.creaservice.core.model.social.Search();
            saved.name = "Saved " + i;
            saved.url = server.getBaseUrl() + "Listing.svc/propertySearch_Post?PropertyTypeGroupId=1";
            consumer.user.Searches.add(saved);
        }
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "DEFAULT")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72).putExtra("NOT_NEAR_ME", false);
        SearchListingsActivity search = searchScreen(intent);
        save(search, "The fiftieth");
        assertEquals(50, consumer.user.Searches.size());
        menu(search, R.id.action_search_listings_save);
        assertEquals(CREAUtils.getStringByResourceID(app, "4010"), dialogText());
    }

    private static String dialogText() {
        // Returns null unless the latest dialog is a MaterialDialog that is still showing, so an
        // assertion fails with null rather than throwing a cast error.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing()
                ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }
}
