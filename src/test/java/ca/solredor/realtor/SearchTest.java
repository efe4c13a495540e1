/*
 * Drives the listing search screen through Robolectric as a user would and checks both the
 * requests recorded by the Api test support and what the map and list show. Tests start the screen
 * from the home screen or build it directly from an intent carrying a search mode and a place,
 * then tap menus, filters, pins, cards, the search bar and its history. Most helpers synchronize
 * by counting searches before an action and awaiting a higher count with the loading message gone,
 * so each assertion reads the answer to that action. Helpers that read RecyclerViews measure and
 * lay them out first, because only laid-out rows have view holders. setUp runs before each test to
 * set a spinner property and the CREAPreference flags, and tearDown clears the property.
 */
package ca.solredor.realtor;

import static ca.solredor.testsupport.Api.deviceAt;
import static ca.solredor.testsupport.Api.lastSearch;
import static ca.solredor.testsupport.Api.launch;
import static ca.solredor.testsupport.Api.searches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelHorizontalView;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.fragments.SearchMapFragment;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The listing search (map, list, filters, pins) and the search bar, from the screens a user
 * starts them from, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchTest {

    /**
     * Fixed areas handed to the map: the Ottawa tests expect their listings inside OTTAWA, and the
     * pin tapped at 43.642, -79.378 lies inside TORONTO.
     */
    private static final LatLngBounds OTTAWA = new LatLngBounds(new LatLng(45.25, -76.0), new LatLng(45.5, -75.5));
    private static final LatLngBounds TORONTO = new LatLngBounds(new LatLng(43.58, -79.64), new LatLng(43.85, -79.12));

    /**
     * Set in setUp before each test; used to build intents, read resources and colours, and reach
     * the saved search history.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A spinner reports a selection when it lays out, as on a device, and a selection of
        // nothing (setSelection(-1)) keeps the one it has without a report.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Granted before any activity is built, so every screen built in a test starts with these
        // permissions in place.
        Api.grantPermissions();
        // Marks the intro as shown and the first and second runs as over, so each test starts from
        // the same preference state.
        CREAPreference preference = CREAPreference.getInstance(app);
        preference.introShown(true);
        preference.setSecondRun(false);
        preference.setFirstRun(false);
    }

    @After
    public void tearDown() {
        // Cleared after each test so the spinner behaviour set in setUp does not carry into other
        // test classes run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ------------------------------------------------------------------------------ the user

    /** The search screen as home's tiles start it, at a place, once its first search is answered. */
    private SearchListingsActivity open(String mode, double latitude, double longitude) {
        // The intent mirrors the one home's tiles send: a search mode, a latitude and longitude,
        // and NOT_NEAR_ME false.
        launch();
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", mode)
                .putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("NOT_NEAR_ME", false);
        SearchListingsActivity search = Robolectric.buildActivity(SearchListingsActivity.class, intent).setup().get();
        // Returns only after at least one search is recorded and the map's message has left the
        // loading string, so callers start from an answered first search.
        Api.await(() -> searches() > 0 && !loading(search));
        return search;
    }

    /** Does what the user does, then waits for the listing search it starts to be answered. */
    private static void searchAfter(SearchListingsActivity search, Runnable action) {
        // The count is taken before the action so a search answered earlier cannot satisfy the
        // wait; waiting also on !loading means the map has shown the result, not just sent the
        // request.
        int before = searches();
        action.run();
        Api.await(() -> searches() > before && !loading(search));
    }

    /** The map moved to show the area, as a saved search's area is shown. */
    private static void showArea(SearchListingsActivity search, LatLngBounds bounds) {
        // onNewLocation is called on the map fragment directly with the bounds, so the search for
        // that area starts without any camera gesture.
        searchAfter(search, () -> map(search).onNewLocation(bounds));
    }

    private static void menu(SearchListingsActivity search, int id) {
        // The item is looked up in the toolbar's own menu and handed to onOptionsItemSelected, as
        // a tap on it would be.
        Menu menu = ((Toolbar) search.findViewById(R.id.realtor_toolbar)).getMenu();
        search.onOptionsItemSelected(menu.findItem(id));
        // An await whose condition is already true, used after actions that start no search before
        // the next step reads the screen.
        Api.await(() -> true);
    }

    private static void applyFilters(SearchListingsActivity search) {
        // The apply button starts a search, so the click is wrapped in searchAfter and returns
        // once that search is answered.
        searchAfter(search, () -> search.findViewById(R.id.search_listings_filter_apply).performClick());
    }

    /** Waits for a pin shown near the place; its position on the screen. */
    private static Point pinNear(SearchListingsActivity search, double latitude, double longitude) {
        // The place and each marker are projected with the same projection, so distances are
        // compared in screen pixels.
        Projection projection = googleMap(search).getProjection();
        Point place = projection.toScreenLocation(new LatLng(latitude, longitude));
        Point[] pin = new Point[1];
        Api.await(() -> {
            for (Marker marker : pins(search)) {
                Point p = projection.toScreenLocation(marker.getPosition());
                // A marker counts only when strictly under 20 pixels away: one 12 px right and 16
                // px down is exactly 20 and is not taken. When several match, the last one scanned
                // is kept.
                if (Math.hypot(p.x - place.x, p.y - place.y) < 20) {
                    pin[0] = p;
                }
            }
            // The scan repeats inside await, since pins appear only after the search is answered.
            return pin[0] != null;
        });
        return pin[0];
    }

    /** Taps the pin shown near the place. */
    private static void tapPin(SearchListingsActivity search, double latitude, double longitude) {
        Point pin = pinNear(search, latitude, longitude);
        // The touch goes to the view of the map fragment nested in the search map fragment, not to
        // the activity's root view.
        View mapView = map(search).getChildFragmentManager().findFragmentById(R.id.search_map).getView();
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point, five pixels above the pin's projected position, 50
        // ms apart, so the map sees a tap rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pin.x, pin.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pin.x, pin.y - 5, 0));
    }

    /** Whether the spinner's list lets the user pick the item of that id. */
    private static boolean canPick(Spinner spinner, String id) {
        // The spinner's adapter must be an ArrayAdapter of LookupItem; any other adapter fails the
        // cast.
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((LookupItem) adapter.getItem(i)).ID.equals(id)) {
                // Reports the adapter's isEnabled for the row whose ID matches, so a row shown but
                // disabled returns false.
                return adapter.isEnabled(i);
            }
        }
        // An id absent from the list fails the test with the id as the message instead of
        // returning false.
        throw new AssertionError(id);
    }

    /** The list laid out tall enough to show every card. */
    private static RecyclerView layOutList(SearchListingsActivity search) {
        RecyclerView list = list(search).findViewById(R.id.results_list);
        // Measured and laid out at exactly 480 by 20000 pixels so the RecyclerView binds a view
        // holder for every card and findViewHolderForAdapterPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    // ------------------------------------------------------------------------- what is shown

    private static SearchMapFragment map(SearchListingsActivity search) {
        // The map fragment sits in the activity's own fragment manager under the map container id.
        return (SearchMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_listings_map_container);
    }

    private static View list(SearchListingsActivity search) {
        // The list fragment's view, looked up by its container id; callers read the results, the
        // count and the sort button from it.
        return search.getSupportFragmentManager().findFragmentById(R.id.search_listings_list_container).getView();
    }

    private static String mapMessage(SearchListingsActivity search) {
        // The map's message carries both the loading string and result texts such as "Showing 2
        // properties".
        return ((TextView) map(search).getView().findViewById(R.id.loading_message)).getText().toString();
    }

    private static boolean loading(SearchListingsActivity search) {
        // True while the map fragment has no view yet or its message equals the string of resource
        // id 1867; the null check comes first so mapMessage never reads a missing view.
        return map(search).getView() == null || mapMessage(search).equals(CREAUtils.getStringByResourceID(search, "1867"));
    }

    /** The listing ids of the list's cards, in order. */
    private static List<String> listed(SearchListingsActivity search) {
        // The ids come from getItemId, so the assertions hold only while the adapter's item ids
        // are the listing ids, such as 23100002.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list(search).findViewById(R.id.results_list)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(String.valueOf(adapter.getItemId(i)));
        }
        return ids;
    }

    private static GoogleMap googleMap(SearchListingsActivity search) {
        // getMapAsync hands the map to a callback; the one-element array lets the lambda store it,
        // since a captured local must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) map(search).getChildFragmentManager().findFragmentById(R.id.search_map)).getMapAsync(m -> map[0] = m);
        // Waits until the callback has run before returning the map.
        Api.await(() -> map[0] != null);
        return map[0];
    }

    /** The pins the map shows, as the map stand-in keeps them. */
    private static List<Marker> pins(SearchListingsActivity search) {
        try {
            // Reads GoogleMap's private overlays field and then its markers list by reflection,
            // since the test has no other access to the markers placed.
            Field field = GoogleMap.class.getDeclaredField("overlays");
            field.setAccessible(true);
            Object overlays = field.get(googleMap(search));
            field = overlays.getClass().getDeclaredField("markers");
            field.setAccessible(true);
            List<Marker> pins = new ArrayList<>();
            for (Object marker : (List<?>) field.get(overlays)) {
                // Only visible markers are returned, so a marker kept but hidden is never found by
                // pinNear.
                if (((Marker) marker).isVisible()) {
                    pins.add((Marker) marker);
                }
            }
            return pins;
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so the method can be called inside await
            // lambdas without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------- the server

    // --------------------------------------------------------------------------------- tests

    @Test
    public void allListingsNearMeFromHomeShowPinsAndTheSameList() {
        // launch() returns the intent the home screen is built from.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch()).setup().get();
        Api.await(() -> home.findViewById(R.id.home_all_listings) != null);
        // The device is placed in Ottawa after home is up, so the tile's click carries that
        // location.
        deviceAt(45.41, -75.69);
        Api.await(() -> true);
        home.findViewById(R.id.home_all_listings).performClick();
        Intent intent = Api.awaitStart();
        // The intent the tile starts with must carry the device's latitude, to within 1e-6.
        assertEquals(45.41, intent.getDoubleExtra("latitude", 0), 1e-6);

        SearchListingsActivity search = Robolectric.buildActivity(SearchListingsActivity.class, intent).setup().get();
        Api.await(() -> searches() > 0 && !loading(search));

        // Downtown: the two listings for sale there, the rental and the shop left out.
        Map<String, String> sent = lastSearch();
        // The box sent must bracket the device's latitude.
        assertTrue(Double.parseDouble(sent.get("LatitudeMin")) < 45.41 && Double.parseDouble(sent.get("LatitudeMax")) > 45.41);
        // Property type group 1 is sent in the default mode; the commercial test sends group 2
        // once the mode changes.
        assertEquals("1", sent.get("PropertyTypeGroupId"));
        assertEquals("Showing 2 properties", mapMessage(search));
        pinNear(search, 45.4176, -75.6951);
        pinNear(search, 45.4012, -75.6861);
        // The view menu item switches the screen to the list, which must show the same two
        // listings, in this order.
        menu(search, R.id.action_search_listings_view);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_listings_list_container).getVisibility());
        assertEquals(Arrays.asList("23100002", "23100001"), listed(search));
    }

    @Test
    public void priceAndBedroomsNarrowBothViewsAndAFilterOfNothingShowsNoResults() {
        SearchListingsActivity search = open("DEFAULT", 45.40, -75.72);
        showArea(search, OTTAWA);
        assertEquals(Arrays.asList("23100002", "23100006", "23100004", "23100005", "23100001"), listed(search));

        menu(search, R.id.action_search_listings_filter);
        Spinner min = search.findViewById(R.id.listing_search_price_min_filter);
        Spinner max = search.findViewById(R.id.listing_search_price_max_filter);
        // Per the assertions below, index 9 of the minimum list is sent as 600000 and index 11 of
        // the maximum list as 1000000.
        min.setSelection(9);
        max.setSelection(11);
        ((WheelHorizontalView) search.findViewById(R.id.listing_search_bedroom_wheel_filter)).setCurrentItem(3, false, true);
        // The wheel's item 3 is sent as BedRange "3-0".
        Api.await(() -> true);
        // A maximum up to the minimum cannot be picked, nor a minimum from the maximum on.
        assertFalse(canPick(max, "600000"));
        assertTrue(canPick(max, "750000"));
        assertTrue(canPick(min, "750000"));
        assertFalse(canPick(min, "1000000"));
        applyFilters(search);

        Map<String, String> sent = lastSearch();
        assertEquals("600000", sent.get("PriceMin"));
        assertEquals("1000000", sent.get("PriceMax"));
        assertEquals("3-0", sent.get("BedRange"));
        assertEquals("Showing 2 properties", mapMessage(search));
        assertEquals(Arrays.asList("23100004", "23100005"), listed(search));

        menu(search, R.id.action_search_listings_filter);
        // Minimum index 15 is sent as 5000000, and maximum index 0 sends no PriceMax at all,
        // leaving the top open.
        min.setSelection(15);
        max.setSelection(0);
        applyFilters(search);
        assertEquals("5000000", lastSearch().get("PriceMin"));
        assertFalse(lastSearch().containsKey("PriceMax"));
        // With nothing matching, the map shows the string of resource id 1871; tapping its header
        // opens a dialog, and the list shows the same string.
        assertEquals(CREAUtils.getStringByResourceID(search, "1871"), mapMessage(search));
        map(search).getView().findViewById(R.id.loading_header).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(CREAUtils.getStringByResourceID(search, "1871"),
                ((TextView) list(search).findViewById(R.id.loading_message)).getText().toString());
    }

    @Test
    public void openHousesAndNewListingsShowOnlyThose() {
        SearchListingsActivity openHouses = open("OPEN_HOUSE", 45.40, -75.72);
        showArea(openHouses, OTTAWA);
        Map<String, String> sent = lastSearch();
        // Open-house mode sends OpenHouse true with a start date of today and an end date seven
        // days on, both formatted MM/dd/yyyy.
        assertEquals("true", sent.get("OpenHouse"));
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar week = Calendar.getInstance();
        assertEquals(day.format(week.getTime()), sent.get("OpenHouseStartDate"));
        week.add(Calendar.DATE, 7);
        assertEquals(day.format(week.getTime()), sent.get("OpenHouseEndDate"));
        assertEquals(Arrays.asList("23100002", "23100005", "23100001"), listed(openHouses));

        // Built without NOT_NEAR_ME, and the wait is only for the loading message to clear before
        // the area is moved to Ottawa.
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "NEW")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72);
        SearchListingsActivity newListings = Robolectric.buildActivity(SearchListingsActivity.class, intent).setup().get();
        Api.await(() -> !loading(newListings));
        showArea(newListings, OTTAWA);
        // New-listings mode sends NumberOfDays "8".
        assertEquals("8", lastSearch().get("NumberOfDays"));
        assertEquals(Arrays.asList("23100002", "23100006", "23100001"), listed(newListings));
    }

    @Test
    public void commercialShowsCommercialListingsAndItsFilterLeavesHomeChoicesOut() {
        SearchListingsActivity search = open("DEFAULT", 45.40, -75.72);
        showArea(search, OTTAWA);
        menu(search, R.id.action_search_listings_filter);
        ((WheelHorizontalView) search.findViewById(R.id.listing_search_bedroom_wheel_filter)).setCurrentItem(2, false, true);
        applyFilters(search);
        assertEquals("2-0", lastSearch().get("BedRange"));

        // Index 1 of the listing type spinner switches the preference mode to COMMERCIAL and
        // starts a search for group 2.
        searchAfter(search, () -> ((Spinner) search.findViewById(R.id.search_listing_type_spinner)).setSelection(1));
        assertEquals(CREAPreference.MODE.COMMERCIAL, CREAPreference.getInstance(search).getMode());
        assertEquals("2", lastSearch().get("PropertyTypeGroupId"));
        assertEquals(Arrays.asList("23100011", "23100012", "23100010"), listed(search));

        menu(search, R.id.action_search_listings_filter);
        // Applying the filter panel again in commercial mode drops BedRange, so the earlier
        // bedroom choice does not carry over into commercial searches.
        applyFilters(search);
        assertFalse(lastSearch().containsKey("BedRange"));
        assertEquals(Arrays.asList("23100011", "23100012", "23100010"), listed(search));
    }

    @Test
    public void aPinShowsTheListingsBehindItAndACardOpensTheDetails() {
        SearchListingsActivity search = open("DEFAULT", 43.70, -79.40);
        showArea(search, TORONTO);
        // The three units of 88 Harbour Street share a pin; one is for rent.
        int before = searches();
        // Tapping the shared pin leads to two searches, hence the wait past before + 1, and the
        // list is then shown holding the units.
        tapPin(search, 43.642, -79.378);
        Api.await(() -> searches() > before + 1 && search.findViewById(R.id.search_listings_list_container).getVisibility() == View.VISIBLE
                && listed(search).contains("23200002"));
        // One recorded request must carry a GroupKey starting with G(, the pin's group.
        assertTrue(Api.server().getRequests().stream().anyMatch(r -> r.contains("GroupKey=G(")));
        List<String> shown = listed(search);
        assertTrue(shown.containsAll(Arrays.asList("23200002", "23200004")));
        // The unit for rent, 23200003, is left out of the default search's list.
        assertFalse(shown.contains("23200003"));

        // The list is laid out first so the card at position 1 has a view holder to click.
        layOutList(search).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.listing_card).performClick();
        Intent details = Api.awaitStart();
        assertEquals(PropertiesListActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the card's position, and BigDataHelper must hold the same
        // listings in the same order and number as the list.
        assertEquals(1, details.getIntExtra("position", -1));
        List<Listing> handed = BigDataHelper.getInstance().getCurrentListings();
        assertEquals(shown.get(1), handed.get(1).Id);
        assertEquals(shown.size(), handed.size());
    }

    @Test
    public void theListPagesAndSortsOnTheServer() {
        SearchListingsActivity search = open("DEFAULT", 45.40, -75.72);
        // A box wide enough to return 17 results, more than one page.
        showArea(search, new LatLngBounds(new LatLng(43.5, -80.0), new LatLng(45.5, -63.0)));
        menu(search, R.id.action_search_listings_view);
        // The list asks for 12 records per page, shows 12 cards, and reports "12/17 properties".
        assertEquals("12", lastSearch().get("RecordsPerPage"));
        assertEquals(12, listed(search).size());
        assertEquals("12/17 properties", ((TextView) list(search).findViewById(R.id.property_count)).getText().toString());

        RecyclerView list = layOutList(search);
        int before = searches();
        // Scrolling the laid-out list by 10 pixels asks for page 2, after which all 17 cards are
        // listed.
        list.scrollBy(0, 10);
        Api.await(() -> searches() > before && listed(search).size() == 17);
        assertEquals("2", lastSearch().get("CurrentPage"));

        list(search).findViewById(R.id.list_sort).performClick();
        MaterialDialog sort = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Sort choice 1 is sent as SortOrder "D", and the list restarts at page 1 with 12 cards,
        // the first being 23200001.
        sort.setSelectedIndex(1);
        searchAfter(search, () -> sort.getActionButton(DialogAction.POSITIVE).performClick());
        assertEquals("D", lastSearch().get("SortOrder"));
        assertEquals("1", lastSearch().get("CurrentPage"));
        List<String> shown = listed(search);
        assertEquals(12, shown.size());
        assertEquals("23200001", shown.get(0));
    }

    @Test
    public void aQuickFilterSearchesAtOnceAndTheFilterPanelFollowsIt() {
        SearchListingsActivity search = open("DEFAULT", 45.40, -75.72);
        showArea(search, OTTAWA);
        RecyclerView quickFilters = search.findViewById(R.id.search_listings_quick_filters);
        // Quick filter 7 is scrolled into view and awaited, since its view holder exists only once
        // bound.
        quickFilters.scrollToPosition(7);
        Api.await(() -> quickFilters.findViewHolderForAdapterPosition(7) != null);
        Spinner beds = quickFilters.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.quick_filter_spinner);
        // That filter's item 3 carries the id "3-0", the same BedRange the filter panel's wheel
        // sends.
        assertEquals("3-0", ((LookupItem) beds.getAdapter().getItem(3)).ID);

        // Picking it searches at once, with no apply step, and narrows the list to four listings.
        searchAfter(search, () -> beds.setSelection(3));
        assertEquals("3-0", lastSearch().get("BedRange"));
        assertEquals(Arrays.asList("23100006", "23100004", "23100005", "23100001"), listed(search));

        // "New listings" with its dialog's date searches the past week; the box shows that date
        quickFilters.scrollToPosition(10);
        Api.await(() -> quickFilters.findViewHolderForAdapterPosition(10) != null);
        TextView newListings = quickFilters.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.quick_filter_checkbox);
        newListings.performClick();
        // The new-listings box opens a dialog; its OK sends NumberOfDays "8", and the box's text
        // ends with the date seven days before today.
        searchAfter(search, () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick());
        assertEquals("8", lastSearch().get("NumberOfDays"));
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        assertTrue(newListings.getText().toString().endsWith(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(weekAgo.getTime())));
        menu(search, R.id.action_search_listings_filter);
        // The filter panel's bedroom wheel must show item 3, the choice made in the quick filter.
        assertEquals(3, ((WheelHorizontalView) search.findViewById(R.id.listing_search_bedroom_wheel_filter)).getCurrentItem());
    }

    /** The search bar's suggestions, laid out tall enough to show every row. */
    private static RecyclerView suggestions(SearchListingsActivity search) {
        RecyclerView list = search.findViewById(R.id.search_predictions);
        // Laid out at exactly 480 by 4000 pixels so every suggestion row is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The rows the search bar suggests. */
    private static List<String> suggested(SearchListingsActivity search) {
        RecyclerView list = suggestions(search);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row's name text is read in adapter order, so an index in this list is also the
            // row's adapter position.
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.search_prediction_name))
                    .getText().toString());
        }
        return rows;
    }

    private static void type(SearchListingsActivity search, String text) {
        EditText bar = search.findViewById(R.id.search_listings_search_text);
        // The bar takes focus before the text is set, as when the user types into it; the tests
        // set an empty text to bring up the search history.
        bar.requestFocus();
        bar.setText(text);
    }

    /** Waits for the search bar's suggestions to list the text, and picks that row. */
    private static void pick(SearchListingsActivity search, String text) {
        // Waits until the row appears, then clicks the row at the position it holds in the freshly
        // laid-out list.
        Api.await(() -> suggested(search).contains(text));
        suggestions(search).findViewHolderForAdapterPosition(suggested(search).indexOf(text)).itemView.performClick();
    }

    private static void assertCamera(SearchListingsActivity search, double latitude, double longitude, int zoom) {
        CameraPosition camera = googleMap(search).getCameraPosition();
        // The target must match to within 1e-5 degrees and the zoom exactly.
        assertEquals(latitude, camera.target.latitude, 1e-5);
        assertEquals(longitude, camera.target.longitude, 1e-5);
        assertEquals(zoom, camera.zoom, 0);
    }

    private static List<String> requestsSince(int from) {
        List<String> requests = Api.server().getRequests();
        // The requests recorded from the given index on, in recorded order, so index 0 is the
        // first request after that point.
        return requests.subList(from, requests.size());
    }

    private static RecyclerView history(SearchListingsActivity search) {
        RecyclerView list = search.findViewById(R.id.search_history_list);
        // Laid out at exactly 320 by 2000 pixels so every history row is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private static List<String> pastSearches(SearchListingsActivity search) {
        RecyclerView list = history(search);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row's name text is read in adapter order.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.search_history_name)).getText().toString());
        }
        return names;
    }

    /** Swipes the past search at the position to the left, as a user deletes it; the dialog that asks. */
    private static MaterialDialog swipeLeft(SearchListingsActivity search, int position) {
        RecyclerView list = history(search);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The swipe runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 25 pixels, 10 ms apart, carry the touch from x 250 to x 0 (250 − 10 ×
            // 25), and the up at 110 ms ends it there.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 25, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        // A deletion asks first, so the swipe returns only once a MaterialDialog is the latest
        // dialog.
        Api.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The background colour of the past search's row at the position. */
    private static int shade(SearchListingsActivity search, int position) {
        View row = history(search).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.swipable_container);
        // The row's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private void savePastSearch(String name, double latitude, double longitude, int zoom) {
        Search search = new Search();
        search.searchName = name;
        // The zoom saved here is the one assertCamera checks after the past search is picked.
        search.locationParameters = new LocationParameters("", latitude, longitude);
        search.locationParameters.zoomLevel = zoom;
        // Saved straight to the search history, without going through the screen.
        SearchDatabaseUtil.saveSearchHistory(app, search);
    }

    @Test
    public void aPlaceTypedInTheSearchBarMovesTheMapAndJoinsTheHistory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch()).setup().get();
        Api.await(() -> home.findViewById(R.id.search_bar) != null);
        home.findViewById(R.id.search_bar).performClick();
        Intent intent = Api.awaitStart();
        // The home screen's search bar opens the search screen in LISTING_ID mode.
        assertEquals("LISTING_ID", intent.getStringExtra("search_mode"));
        SearchListingsActivity search = Robolectric.buildActivity(SearchListingsActivity.class, intent).setup().get();
        Api.await(() -> true);
        // The device is placed in Toronto after the screen is built, and the first search is
        // awaited from there.
        deviceAt(43.65, -79.38);
        Api.await(() -> searches() > 0 && !loading(search));

        type(search, "Otta");
        int before = searches();
        // The suggestion row separates its parts with extra spaces; once picked, the camera moves
        // to zoom 14 and the bar shows the name joined with commas.
        pick(search, "Centretown   Ottawa,  ON");
        Api.await(() -> searches() > before && !loading(search));
        assertCamera(search, 45.4165, -75.6960, 14);
        Map<String, String> sent = lastSearch();
        // The box sent must bracket the latitude of the place picked.
        assertTrue(Double.parseDouble(sent.get("LatitudeMin")) < 45.4165 && Double.parseDouble(sent.get("LatitudeMax")) > 45.4165);
        assertEquals("Centretown, Ottawa, ON", ((EditText) search.findViewById(R.id.search_listings_search_text)).getText().toString());

        // Clearing the bar brings up the history, which now holds the place just picked.
        type(search, "");
        Api.await(() -> search.findViewById(R.id.search_history_list) != null);
        assertEquals(Arrays.asList("Centretown, Ottawa, ON"), pastSearches(search));
    }

    @Test
    public void listingNumbersOpenTheirListingAndOtherTextFallsToAreasThenPlaces() {
        // Per these checks, OT24505 is taken as a listing number, while CN Tow and OT2 are not.
        assertTrue(CREAUtils.isValidCreaLisitingId("OT24505"));
        assertFalse(CREAUtils.isValidCreaLisitingId("CN Tow"));
        assertFalse(CREAUtils.isValidCreaLisitingId("OT2"));
        SearchListingsActivity search = open("LISTING_ID", 45.40, -75.72);

        // A listing number: its listing opens.
        type(search, "OT24505");
        // A listing number's row opens the details screen with that listing first in
        // BigDataHelper.
        pick(search, "OT24505  OT24505");
        Intent details = Api.awaitStart();
        assertEquals(PropertiesListActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("23100005", BigDataHelper.getInstance().getCurrentListings().get(0).Id);

        // A number no listing has: no listing, no area, no place.
        int from = Api.server().getRequests().size();
        type(search, "ZZ99999");
        Api.await(() -> requestsSince(from).stream().anyMatch(r -> r.startsWith("GET maps/api/place/autocomplete")));
        List<String> asked = requestsSince(from);
        // For a number no listing has, the reference number is asked first, then the area, and
        // only then the place autocomplete that the wait looks for.
        assertTrue(asked.get(0).contains("ReferenceNumber=ZZ99999"));
        assertTrue(asked.get(1).contains("Area=ZZ99999"));
        Api.await(() -> true);
        // No suggestion mentions the number, and no activity is started.
        assertFalse(suggested(search).stream().anyMatch(row -> row.contains("ZZ")));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // A place that is no area: the places' prediction moves the map there.
        int from2 = Api.server().getRequests().size();
        type(search, "CN Tow");
        int before = searches();
        pick(search, "CN Tower  Bremner Boulevard, Toronto, ON");
        Api.await(() -> searches() > before && !loading(search));
        // Text that is no listing number skips the reference number request, and the picked place
        // is fetched by its place id.
        assertFalse(requestsSince(from2).stream().anyMatch(r -> r.contains("ReferenceNumber=")));
        assertTrue(requestsSince(from2).stream().anyMatch(r -> r.contains("placeid=place-tor-01")));
        assertCamera(search, 43.6426, -79.3871, 14);
        // The history holds the place and the listing number in the order names() gives, the last
        // search first.
        assertEquals(Arrays.asList("CN Tower, Bremner Boulevard, Toronto, ON", "OT24505"), names(SearchDatabaseUtil.getAllSearchHistory(app)));
    }

    private static List<String> names(List<Search> searches) {
        List<String> names = new ArrayList<>();
        for (Search search : searches) {
            // Each name is inserted at index 0, reversing the order: a stored list of A then B
            // gives B then A.
            names.add(0, search.searchName);
        }
        return names;
    }

    @Test
    public void pastSearchesAreListedPickedAndDeletedOneOrAll() {
        launch();
        // Saved in the order Ottawa, Halifax, Toronto; the screen lists them the other way round.
        savePastSearch("Ottawa, ON", 45.4215, -75.6972, 11);
        savePastSearch("Halifax, NS", 44.6488, -63.5752, 12);
        savePastSearch("Toronto, ON", 43.6532, -79.3832, 11);
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "LISTING_ID")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72);
        SearchListingsActivity search = Robolectric.buildActivity(SearchListingsActivity.class, intent).setup().get();
        Api.await(() -> searches() > 0 && !loading(search));
        assertEquals(Arrays.asList("Toronto, ON", "Halifax, NS", "Ottawa, ON"), pastSearches(search));

        // A swipe to the left deletes one, once confirmed.
        swipeLeft(search, 1).getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> true);
        assertEquals(Arrays.asList("Toronto, ON", "Ottawa, ON"), names(SearchDatabaseUtil.getAllSearchHistory(app)));
        assertEquals(Arrays.asList("Toronto, ON", "Ottawa, ON"), pastSearches(search));

        // A past search picked moves the map there.
        int before = searches();
        // After the deletion, position 1 is Ottawa, whose saved place and zoom 11 the camera must
        // take.
        history(search).findViewHolderForAdapterPosition(1).itemView.performClick();
        Api.await(() -> searches() > before && !loading(search));
        assertCamera(search, 45.4215, -75.6972, 11);

        // Delete all, once confirmed.
        type(search, "");
        Api.await(() -> search.findViewById(R.id.search_history_list) != null);
        // Delete-all also asks first; after confirming, the database and the list are empty and
        // the button is gone.
        search.findViewById(R.id.search_history_delete_all).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> true);
        assertTrue(SearchDatabaseUtil.getAllSearchHistory(app).isEmpty());
        assertEquals(0, history(search).getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_history_delete_all).getVisibility());
    }

    /** The search screen the search bar opens, its history Toronto's search and then Ottawa's. */
    private SearchListingsActivity overTwoPastSearches() {
        launch();
        savePastSearch("Ottawa, ON", 45.4215, -75.6972, 11);
        // Saved Ottawa first, so the screen lists Toronto at position 0 and Ottawa at position 1.
        savePastSearch("Toronto, ON", 43.6532, -79.3832, 11);
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "LISTING_ID")
                .putExtra("latitude", 45.40).putExtra("longitude", -75.72);
        SearchListingsActivity search = Robolectric.buildActivity(SearchListingsActivity.class, intent).setup().get();
        Api.await(() -> searches() > 0 && !loading(search));
        return search;
    }

    @Test
    public void aPastSearchSwipedButKeptComesBackInPlace() {
        SearchListingsActivity search = overTwoPastSearches();
        // The negative button keeps the search swiped from position 1, so both the database and
        // the list keep both searches.
        swipeLeft(search, 1).getActionButton(DialogAction.NEGATIVE).performClick();
        Api.await(() -> true);
        assertEquals(Arrays.asList("Toronto, ON", "Ottawa, ON"), names(SearchDatabaseUtil.getAllSearchHistory(app)));
        assertEquals(Arrays.asList("Toronto, ON", "Ottawa, ON"), pastSearches(search));
        // The row is bound afresh: in place, and off the delete background the swipe showed.
        View row = history(search).findViewHolderForAdapterPosition(1).itemView;
        // The row's container must be back at zero translation, with the background drawn from
        // bg_swipe_item_neutral.
        assertEquals(0f, row.findViewById(R.id.swipable_container).getTranslationX(), 0);
        assertEquals(R.drawable.bg_swipe_item_neutral, shadowOf(row.getBackground()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletInLandscapeThePastSearchPickedIsHighlighted() {
        SearchListingsActivity search = overTwoPastSearches();
        // The row picked takes the other shade; the first row, highlighted at the start, gives it up.
        int before = searches();
        // Picking position 1 runs a search; afterwards row 1 takes lighterGreyBackColor and row 0
        // greyBackColor.
        history(search).findViewHolderForAdapterPosition(1).itemView.performClick();
        Api.await(() -> searches() > before && !loading(search));
        assertEquals(app.getResources().getColor(R.color.lighterGreyBackColor), shade(search, 1));
        assertEquals(app.getResources().getColor(R.color.greyBackColor), shade(search, 0));
    }
}
