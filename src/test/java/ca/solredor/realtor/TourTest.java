/*
 * Robolectric tests of the property tour: adding listings on their detail screens, reordering and
 * removing them, choosing a start point and travel mode, and the maps link the app hands over.
 * Listings are fetched as real property details with PropertyDetailsRequest and parsed to Listing,
 * then placed in BigDataHelper so that PropertiesListActivity can show one by its intent position.
 * In place of touch gestures the tests call the adapter's advrecyclerview callbacks
 * (onCheckCanStartDrag, onMoveItem, onSwipeItem) directly, and item() lays a RecyclerView out at
 * phone size so its rows exist. Most checks follow a wait through Api, since the activities finish
 * their work after setup returns.
 */
package ca.solredor.realtor;

import static ca.solredor.testsupport.Api.deviceAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lanneto.joomo.parser.JsonParser;
import ca.solredor.creaservice.core.model.Address;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Property;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.requests.PropertyDetailsRequest;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.PreferencesDetailsActivity;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.activities.PropertyTourActivity;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.MapRouteURIBuilder;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The property tour: listings added from their details, ordered, started in Google Maps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TourTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test because every test builds its activities directly.
        Api.grantPermissions();
    }

    @Test
    public void listingsAddedFromDetailsAreReorderedAndTheTourStartsInMaps() {
        ActivityController<HomeActivity> home = home();
        List<Listing> shown = new ArrayList<>();
        // Fetched in this order; the tour is expected to keep the order in which the stops are
        // added.
        for (String id : new String[]{"23100001", "23100004", "23100009"}) {
            shown.add(listing(home.get(), id));
        }
        for (int i = 0; i < 3; i++) {
            // Set again on each pass so that every details screen starts from the same three
            // listings; position i picks the one whose tour button is pressed, adding each listing
            // once.
            BigDataHelper.getInstance().setCurrentListings(shown);
            Intent intent = new Intent(app, PropertiesListActivity.class).putExtra("position", i);
            PropertiesListActivity details = Robolectric.buildActivity(PropertiesListActivity.class, intent).setup().get();
            Api.await(() -> details.findViewById(R.id.property_bar_tour) != null);
            details.findViewById(R.id.property_bar_tour).performClick();
        }

        // Pausing and resuming home is what the test relies on to refresh My Stuff, so that the
        // tour tile sees the three new stops.
        home.pause().resume();
        RecyclerView cards = (RecyclerView) home.get().findViewById(R.id.home_my_stuff_list);
        item(cards, 2).performClick();  // Property tour
        PropertyTourActivity tour = start(Api.awaitStart());
        RecyclerView stops = (RecyclerView) tour.findViewById(R.id.property_tour_recyclerview);
        // The stops keep the order in which they were added.
        assertEquals(Arrays.asList("23100001", "23100004", "23100009"), ids(stops));
        assertEquals("3 properties", text(tour, R.id.property_tour_header_left));
        // The map and its pins arrive asynchronously, so the pin count is awaited before any pin
        // is read.
        Api.await(() -> pins(tour).size() == 3);

        ListingAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(stops.getAdapter(), ListingAdapter.class);
        // A touch on the third stop's handle (in the row's coordinates) starts a drag, one beside it does not.
        ListingAdapter.ListingViewHolder third = (ListingAdapter.ListingViewHolder) holder(stops, 2);
        // The handle's centre in row coordinates is the swipe view's left edge plus the midpoint
        // of the drag view; for example, a swipe view at 16 and a drag view from 900 to 1000 give
        // 16 + 950 = 966.
        int handleX = third.swipeView.getLeft() + (third.dragView.getLeft() + third.dragView.getRight()) / 2;
        int handleY = third.swipeView.getTop() + (third.dragView.getTop() + third.dragView.getBottom()) / 2;
        assertTrue(adapter.onCheckCanStartDrag(third, 2, handleX, handleY));
        // Three handle widths to the left lands outside the handle, so no drag may start there.
        assertFalse(adapter.onCheckCanStartDrag(third, 2, handleX - 3 * third.dragView.getWidth(), handleY));
        adapter.onMoveItem(2, 0);  // the third dragged to the top
        // Moving position 2 to 0 shifts the others down one: 1, 4, 9 becomes 9, 1, 4.
        assertEquals(Arrays.asList("23100009", "23100001", "23100004"), ids(stops));
        // Position 1 after the move is 23100001, so 9 and 4 remain.
        swipeAway(stops, adapter, 1);
        assertEquals(Arrays.asList("23100009", "23100004"), ids(stops));
        assertEquals(Arrays.asList(45.4158, 45.3935), pins(tour));  // pins 1 and 2
        // The removal must also reach the consumer's saved tour, not only the list on screen.
        assertEquals(2, Consumer.getCurrent(app).getPropertyTourListings().size());

        tour.findViewById(R.id.property_tour_start_tour_button).performClick();
        Api.await(() -> true);
        // The phone has no location fix: the tour starts from an address.
        assertFalse(((CompoundButton) tour.findViewById(R.id.preference_property_tour_my_location)).isChecked());
        ((EditText) tour.findViewById(R.id.preference_property_tour_address)).setText("Glebe");
        // list() waits for the predictions view to exist; the next line waits until suggestions
        // for the typed text have arrived.
        RecyclerView suggestions = list(tour, R.id.search_predictions);
        Api.await(() -> suggestions.getAdapter().getItemCount() > 0);
        assertTrue(suggestions.isShown());
        item(suggestions, 0).performClick();
        Api.await(() -> true);
        // Picking the first suggestion fills the address field with the place's full name.
        assertEquals("The Glebe, Ottawa, ON", text(tour, R.id.preference_property_tour_address));
        tab(tour, 1);  // Walking
        tour.findViewById(R.id.property_tour_go).performClick();

        // The stops in their new order: the first the destination, the other a waypoint; the
        // picked place (its coordinates as floats) the origin.
        Uri maps = maps();
        assertTrue(maps.toString(), maps.toString().startsWith("https://www.google.com/maps/dir/?api=1&origin=45.401"));
        assertTrue(maps.toString(), maps.toString().endsWith(
                "&destination=45.41580,-75.69850&waypoints=45.39350,-75.75480&travelmode=walking"));
        // The longitude is compared as a number within 1e-4, because its text carries the float's
        // extra digits.
        assertEquals(-75.688, Double.parseDouble(maps.getQueryParameter("origin").split(",")[1]), 1e-4);
    }

    @Test
    public void theDetailsMapButtonRoutesFromMyLocationToThatListing() {
        ActivityController<HomeActivity> home = home();
        // Set before the details open so that My location has a fix; 45.41,-75.69 must then come
        // back as the origin.
        deviceAt(45.41, -75.69);
        Api.await(() -> true);
        List<Listing> shown = Arrays.asList(listing(home.get(), "23100004"));
        BigDataHelper.getInstance().setCurrentListings(shown);
        PropertiesListActivity details = start(new Intent(app, PropertiesListActivity.class).putExtra("position", 0));
        Api.await(() -> details.findViewById(R.id.property_bar_map) != null);
        details.findViewById(R.id.property_bar_map).performClick();
        Intent intent = Api.awaitStart();
        // The map button opens the tour screen with map_access set, for this one listing rather
        // than the saved tour.
        assertTrue(intent.getBooleanExtra("map_access", false));
        PropertyTourActivity tour = start(intent);

        // One listing, shown with its own header instead of the list, not yet in the tour.
        assertEquals(View.GONE, tour.findViewById(R.id.property_tour_recyclerview).getVisibility());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.property_tour_directions_header).getVisibility());
        // The button's label flips with the listing's place in the tour, and pressing it stores
        // the listing on the consumer.
        assertEquals("Add To\nTour", text(tour, R.id.property_tour_add_button));
        tour.findViewById(R.id.property_tour_add_button).performClick();
        assertEquals("Remove from\nTour", text(tour, R.id.property_tour_add_button));
        assertEquals("23100004", Consumer.getCurrent(app).getPropertyTourListings().get(0).Id);

        // Back closes the start settings and brings the listing's header back.
        tour.findViewById(R.id.property_tour_directions_button).performClick();
        Api.await(() -> true);
        assertEquals(View.GONE, tour.findViewById(R.id.property_tour_directions_header).getVisibility());
        tour.onBackPressed();
        Api.await(() -> true);
        assertEquals(View.GONE, tour.findViewById(R.id.property_tour_start_now_layout).getVisibility());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.property_tour_directions_header).getVisibility());

        // Opened again, with a location fix My location is on by default, unlike the first test,
        // where no fix was set.
        tour.findViewById(R.id.property_tour_directions_button).performClick();
        Api.await(() -> true);
        assertTrue(((CompoundButton) tour.findViewById(R.id.preference_property_tour_my_location)).isChecked());
        tour.findViewById(R.id.property_tour_go).performClick();
        Uri maps = maps();
        assertEquals("45.41,-75.69", maps.getQueryParameter("origin"));
        assertEquals("45.39350,-75.75480", maps.getQueryParameter("destination"));
        // A single stop becomes the destination with no waypoints, and with nothing saved the
        // travel mode is driving.
        assertEquals(null, maps.getQueryParameter("waypoints"));
        assertEquals("driving", maps.getQueryParameter("travelmode"));

        // The stop's own directions, in the Google Maps app.
        tour.openGoogleMapForTour();
        Intent stop = Api.awaitStart();
        // The stop's own link uses the daddr form and targets the maps app's package directly.
        assertEquals("http://maps.google.com/maps?daddr=45.39350,-75.75480", stop.getData().toString());
        assertEquals("com.google.android.apps.maps", stop.getComponent().getPackageName());
    }

    @Test
    public void theStartPointAndTravelModeSavedInTheSettingsAreTheTourDefaults() {
        ActivityController<HomeActivity> home = home();
        Listing listing = listing(home.get(), "23100011");
        Activity settings = start(new Intent(app, PreferencesDetailsActivity.class)
                .putExtra(PreferencesDetailsActivity.MODE, PreferencesDetailsActivity.TOOR_MODE));
        ((CompoundButton) settings.findViewById(R.id.preference_property_tour_my_location)).setChecked(false);
        EditText address = (EditText) settings.findViewById(R.id.preference_property_tour_address);
        // A down and an up 50 ms apart at (5, 5) make a tap on the field, after which the
        // predictions list is awaited.
        long t = SystemClock.uptimeMillis();
        address.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        address.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Api.await(() -> settings.findViewById(R.id.search_predictions) != null);
        address.setText("Glebe");
        RecyclerView suggestions = list(settings, R.id.search_predictions);
        Api.await(() -> suggestions.getAdapter().getItemCount() > 0);
        item(suggestions, 0).performClick();
        Api.await(() -> true);
        tab(settings, 1);  // Walking
        // Back asks whether to save; the positive button keeps the picked place and walking as the
        // tour defaults.
        settings.onBackPressed();
        Api.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> true);

        // A fresh tour with direct_directions off must open its start panel with the saved place
        // and mode.
        PropertyTourActivity tour = start(new Intent(app, PropertyTourActivity.class)
                .putParcelableArrayListExtra("listing", new ArrayList<>(Arrays.asList(listing)))
                .putExtra("direct_directions", false));
        tour.findViewById(R.id.property_tour_start_tour_button).performClick();
        Api.await(() -> true);
        assertFalse(((CompoundButton) tour.findViewById(R.id.preference_property_tour_my_location)).isChecked());
        assertEquals("The Glebe, Ottawa, ON", text(tour, R.id.preference_property_tour_address));
        tour.findViewById(R.id.property_tour_go).performClick();
        Uri maps = maps();
        assertTrue(maps.toString(), maps.toString().startsWith("https://www.google.com/maps/dir/?api=1&origin=45.401"));
        assertEquals("walking", maps.getQueryParameter("travelmode"));
    }

    @Test
    public void theRouteFollowsTheOrderOfTheStops() {
        List<Listing> stops = new ArrayList<>(Arrays.asList(stop("1", "45.1", "-75.1"), stop("2", "45.2", "-75.2"),
                stop("3", "45.3", "-75.3")));
        ListingAdapter adapter = new ListingAdapter(app, stops, ListingAdapter.LISTING_MODE.TOUR_DEFAULT, null);
        adapter.onMoveItem(0, 2);  // the first dragged to the bottom
        // A move onto its own position leaves the order unchanged.
        adapter.onMoveItem(1, 1);
        // The order is now 2, 3, 1: the builder takes the first stop as the destination and the
        // rest, in order and joined by |, as waypoints, with each coordinate written as given.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=45.0,-75.0&destination=45.2,-75.2"
                        + "&waypoints=45.3,-75.3|45.1,-75.1&travelmode=walking",
                new MapRouteURIBuilder(new LatLng(45.0, -75.0), stops, "walking").build().toString());

        // Without a start the maps app starts from where the phone is; no stop or a first stop
        // without an address gives no route.
        Uri noOrigin = new MapRouteURIBuilder(null, stops, "driving").build();
        assertEquals(null, noOrigin.getQueryParameter("origin"));
        assertEquals("45.2,-75.2", noOrigin.getQueryParameter("destination"));
        assertEquals(null, new MapRouteURIBuilder(null, new ArrayList<Listing>(), "driving").build());
        stops.get(0).Property.Address = null;
        assertEquals(null, new MapRouteURIBuilder(null, stops, "driving").build());
    }

    @Test
    public void swipingTheLastStopAwayLeavesTheEmptyTour() {
        ActivityController<HomeActivity> home = home();
        // Added straight on the consumer, so the tour has one stop without going through a details
        // screen.
        Consumer.getCurrent(app).addPropertyTourListing(app, listing(home.get(), "23100005"));
        home.pause().resume();
        item((RecyclerView) home.get().findViewById(R.id.home_my_stuff_list), 2).performClick();
        PropertyTourActivity tour = start(Api.awaitStart());
        RecyclerView stops = (RecyclerView) tour.findViewById(R.id.property_tour_recyclerview);
        // With a stop present, the empty view is hidden.
        assertEquals(View.GONE, tour.findViewById(R.id.browse_listings_emptyview).getVisibility());

        // Removing the only stop must swap to the empty view and clear the saved tour.
        swipeAway(stops, WrapperAdapterUtils.findWrappedAdapter(stops.getAdapter(), ListingAdapter.class), 0);
        assertEquals(View.VISIBLE, tour.findViewById(R.id.browse_listings_emptyview).getVisibility());
        assertEquals(View.GONE, tour.findViewById(R.id.browse_listings_contentview).getVisibility());
        assertTrue(Consumer.getCurrent(app).getPropertyTourListings().isEmpty());
    }

    @Test
    public void aGuestWithFullFavouritesRemovesOneFromTheTour() {
        ActivityController<HomeActivity> home = home();
        Consumer guest = Consumer.getCurrent(app);
        Listing listing = listing(home.get(), "23100005");
        // Stored as the heart and the details' tour button store them, but saved at once: a save in
        // the background rewrites the favourites while home lists them.
        listing.Favorited = true;
        guest.user.Favourites.add(Favourite.from(listing, "1"));
        // Forty-nine more entries bring the list to 50, with the listing's own favourite first.
        for (int i = 1; i < 50; i++) {
            guest.user.Favourites.add(Favourite.from("999" + i, "1", "-75.7", "45.4"));
        }
        guest.addPropertyTourListingNoSave(app, listing);
        guest.saveAndWait(app);
        home.pause().resume();
        item((RecyclerView) home.get().findViewById(R.id.home_my_stuff_list), 2).performClick();
        PropertyTourActivity tour = start(Api.awaitStart());
        // The heart on the tour's first row unfavourites the listing, taking the list from 50 to
        // 49.
        item((RecyclerView) tour.findViewById(R.id.property_tour_recyclerview), 0).findViewById(R.id.listing_favorite).performClick();
        Api.await(() -> Consumer.getCurrent(app).user.Favourites.size() == 49);
        assertFalse(Consumer.getCurrent(app).isFavoriteListing("23100005"));
    }

    // ------------------------------------------------------------------------------ the user

    private ActivityController<HomeActivity> home() {
        // Same flags as a later run; home is then built from the intent the launch ends with, so
        // it receives whatever extras that start passes.
        CREAPreference preference = CREAPreference.getInstance(app);
        preference.introShown(true);
        preference.setSecondRun(false);
        preference.setFirstRun(false);
        Intent next = Api.launch();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        Api.await(() -> home.get().findViewById(R.id.home_my_stuff_list) != null);
        return home;
    }

    /**
     * A listing with only an id and coordinates is enough for the route builder, and the
     * coordinates stay strings exactly as given.
     */
    private static Listing stop(String id, String latitude, String longitude) {
        Listing listing = new Listing(id);
        listing.Property = new Property();
        listing.Property.Address = new Address();
        listing.Property.Address.Latitude = latitude;
        listing.Property.Address.Longitude = longitude;
        return listing;
    }

    /** The latitudes of the tour's pins, in the order of their numbers. */
    private static List<Double> pins(PropertyTourActivity tour) {
        // A one-element array lets the callback store the map, since a lambda may only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tour.getSupportFragmentManager().findFragmentById(R.id.tour_map)).getMapAsync(m -> map[0] = m);
        Api.await(() -> map[0] != null);
        try {
            // The markers are read through setAccessible from the map's overlays field and its
            // markers list, so renaming either field ends here in the IllegalStateException below.
            Field field = GoogleMap.class.getDeclaredField("overlays");
            field.setAccessible(true);
            Object overlays = field.get(map[0]);
            field = overlays.getClass().getDeclaredField("markers");
            field.setAccessible(true);
            List<Double> pins = new ArrayList<>();
            for (Object marker : (List<?>) field.get(overlays)) {
                // Latitudes alone tell the pins apart, since the test's listings differ in
                // latitude.
                pins.add(((Marker) marker).getPosition().latitude);
            }
            return pins;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The maps link of the tour the app hands over. */
    private static Uri maps() {
        Intent maps = Api.awaitStart();
        // The tour's link must come as a VIEW intent; its data URI is what the tests take apart.
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        return maps.getData();
    }

    /** Swipes the row to the left as advrecyclerview reports it, and confirms the removal. */
    private static void swipeAway(RecyclerView stops, ListingAdapter adapter, int position) {
        // onSwipeItem returns the adapter's reaction to a left swipe, and
        // onPerformAfterSwipeReaction acts on it; the removal then waits on a confirmation dialog,
        // whose positive button accepts it.
        ListingAdapter.ListingViewHolder holder = (ListingAdapter.ListingViewHolder) holder(stops, position);
        int reaction = adapter.onSwipeItem(holder, position, SwipeableItemConstants.RESULT_SWIPED_LEFT);
        adapter.onPerformAfterSwipeReaction(holder, position, SwipeableItemConstants.RESULT_SWIPED_LEFT, reaction);
        Api.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> true);
    }

    private static void tab(Activity activity, int position) {
        // The tab layout's first child is its strip of tab views, so the position picks a tab by
        // index; 1 is walking in these tests.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pref_tour_tab)).getChildAt(0);
        strip.getChildAt(position).performClick();
        Api.await(() -> true);
    }

    private static List<String> ids(RecyclerView stops) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < stops.getAdapter().getItemCount(); i++) {
            // holder() lays the list out first, so every row has a view holder to read its id
            // from.
            ids.add(((ListingAdapter.ListingViewHolder) holder(stops, i)).id);
        }
        return ids;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // item() is called only for its layout pass, so that the holder lookup below can find the
        // row.
        item(list, position);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The row at the position, the list laid out on a phone's screen. */
    private static View item(RecyclerView list, int position) {
        // Exactly 1080 by 20000, tall enough that every row used in these tests is laid out; a row
        // outside that area would have no holder to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(Activity activity, int id) {
        Api.await(() -> activity.findViewById(id) != null);
        return (RecyclerView) activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component, so intents returned by awaitStart can
            // be launched without naming their type; an unknown class fails the test.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Listing listing(Activity activity, String id) {
        PropertyDetailsRequest request = new PropertyDetailsRequest();
        PropertyDetailsRequest.PropertyDetailsParameters parameters = request.new PropertyDetailsParameters();
        parameters.setPropertyID(id);
        // Asks for the property's details with culture id 1.
        parameters.setCultureId("1");
        request.setPropertyDetailsParameters(parameters);
        final String[] body = new String[1];
        // The error callback does nothing, so only a response ends the wait below.
        request.request(activity, response -> body[0] = response, (a, b, c, d) -> { }, null);
        Api.await(() -> body[0] != null);
        // The JSON body is parsed into a Listing using the app's date format.
        return new JsonParser<>(Listing.class, CREAUtils.getDateFormat(app)).parse(body[0]);
    }
}
