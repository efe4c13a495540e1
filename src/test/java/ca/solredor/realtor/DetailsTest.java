/*
 * Exercises a listing's details screen, its gallery, media, calendar, demographics and recently
 * viewed list under Robolectric against the replacement server, whose recorded requests the tests
 * count and inspect. fromCard reaches the details as a user does, from a search list's card.
 * details then waits for a new propertydetails request and for the page's loading bar to be GONE.
 * page picks the visible details fragment out of the pager, texts flattens its visible texts into
 * an ordered list that tests join with '|' and search, and tap clicks by text.
 */
package ca.solredor.realtor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.activities.BrowseRealtorsActivity;
import ca.solredor.realtor.activities.DemographicsActivity;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.MediaPreviewActivity;
import ca.solredor.realtor.activities.PropertyGalleryActivity;
import ca.solredor.realtor.activities.ListedPropertiesActivity;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.fragments.DemographicsOverviewFragment;
import ca.solredor.realtor.fragments.DemographicsPieChartFragment;
import ca.solredor.realtor.fragments.PropertyDetailsFragment;
import ca.solredor.realtor.fragments.PropertyDetailsPagerFragment;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.PieGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A listing's details screen (tables, rooms, units, open houses, realtors, media), its gallery,
 * demographics and the recently viewed listings, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DetailsTest {

    /**
     * Application of the current test; its shadow provides the started intents, the content
     * resolver's inserts and the package manager.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set for this class only and cleared in tearDown, so other test classes keep the default
        // spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Api.grantPermissions();
        // The intro is marked shown and both run flags are set false before any screen is built.
        CREAPreference preference = CREAPreference.getInstance(app);
        preference.introShown(true);
        preference.setSecondRun(false);
        preference.setFirstRun(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ------------------------------------------------------------------------------ the user

    /** The details of a listing's card in the search's list around the place, once they are loaded. */
    private PropertiesListActivity fromCard(double latitude, double longitude, String id) {
        // The start runs first. The search posts already recorded are counted before the search
        // screen is built, so the wait below sees only the request this screen makes.
        Api.launch();
        Intent intent = new Intent(app, SearchListingsActivity.class).putExtra("search_mode", "DEFAULT")
                .putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("NOT_NEAR_ME", false);
        int searches = count("listing.svc/propertysearch_post");
        SearchListingsActivity search = Robolectric.buildActivity(SearchListingsActivity.class, intent).setup().get();
        Api.await(() -> count("listing.svc/propertysearch_post") > searches);
        Api.await(() -> true);
        // The toolbar's view item puts the results list into the list container read below.
        search.onOptionsItemSelected(((Toolbar) search.findViewById(R.id.realtor_toolbar)).getMenu()
                .findItem(R.id.action_search_listings_view));
        RecyclerView list = search.getSupportFragmentManager().findFragmentById(R.id.search_listings_list_container).getView()
                .findViewById(R.id.results_list);
        // A one-element array lets the lambda write the position. The loop keeps the last index
        // whose item id equals the listing id, and the wait continues while it is still -1.
        int[] position = {-1};
        Api.await(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                position[0] = list.getAdapter().getItemId(i) == Long.parseLong(id) ? i : position[0];
            }
            return position[0] >= 0;
        });
        // The list is laid out so the view holder at that position exists before its card is
        // clicked.
        layOut(list);
        list.findViewHolderForAdapterPosition(position[0]).itemView.findViewById(R.id.listing_card).performClick();
        return details(Api.awaitStart());
    }

    /** The details screen the intent starts, once the page on screen is loaded. */
    private static PropertiesListActivity details(Intent intent) {
        // Counted before the build, so only a new propertydetails request satisfies the wait.
        int before = count("listing.svc/propertydetails");
        PropertiesListActivity activity = Robolectric.buildActivity(PropertiesListActivity.class, intent).setup().get();
        Api.await(() -> count("listing.svc/propertydetails") > before && loaded(activity));
        return activity;
    }

    private static boolean loaded(PropertiesListActivity activity) {
        // The page counts as loaded once its loading bar is GONE.
        return page(activity).getView().findViewById(R.id.property_loading_bar).getVisibility() == View.GONE;
    }

    private static void layOut(View view) {
        // 480 wide and 20,000 tall, both EXACTLY, so long pages and lists are measured and laid
        // out in full rather than cut to a screen's height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
    }

    private static PropertyDetailsPagerFragment pager(PropertiesListActivity activity) {
        // The pager fragment in the listed properties container, holding one page per listing.
        return (PropertyDetailsPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.listed_properties_container);
    }

    /** The details page on screen. */
    private static PropertyDetailsFragment page(PropertiesListActivity activity) {
        ViewPager viewPager = pager(activity).getView().findViewById(R.id.pager);
        // A page qualifies only if it has arguments, a created view and the user-visible hint the
        // pager gives its page on screen. When none qualifies, the error names the pager's current
        // item.
        for (Fragment f : pager(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof PropertyDetailsFragment && f.getArguments() != null && f.getView() != null
                    && f.getUserVisibleHint()) {
                return (PropertyDetailsFragment) f;
            }
        }
        throw new AssertionError("no page at " + viewPager.getCurrentItem());
    }

    /** The texts the page shows, in order, its lists laid out whole. */
    private static List<String> texts(PropertiesListActivity activity) {
        // Laid out first so views bound during layout, such as list rows, hold their texts when
        // collected.
        View root = page(activity).getView();
        layOut(root);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Anything not VISIBLE, INVISIBLE as well as GONE, is skipped with all its children, so
        // hidden sections never appear in the joined text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Pre-order: a view's own text comes before its children's, which gives the order the
        // tests' joined strings depend on. Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the view showing the text (or the row holding it). */
    private static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text);
        }
        // Climbs to the first clickable ancestor, because the text often sits inside a clickable
        // row. If none is clickable, the top-most view reached is clicked.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        Api.await(() -> true);
    }

    /** Presses the button of the notice that the unit changes. */
    private static void confirm() {
        // The neutral button of the most recent alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Api.await(() -> true);
    }

    private static View find(View v, String text) {
        // Exact whole-text match; the first match in depth-first order is returned, or null when
        // there is none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(String path) {
        int n = 0;
        // Recorded requests begin with the method and path, so both GET and POST to the path are
        // counted.
        for (String request : Api.server().getRequests()) {
            n += request.startsWith("GET " + path) || request.startsWith("POST " + path) ? 1 : 0;
        }
        return n;
    }

    // --------------------------------------------------------------------------------- tests

    @Test
    public void aListingCardOpensItsFilledDetailsInEitherUnitAndSwipesToTheNext() {
        // The search around these coordinates must list 23100001 for fromCard to find its card.
        PropertiesListActivity activity = fromCard(45.41, -75.69, "23100001");
        // The page's texts joined with '|'; the first assert prints them all when it fails.
        String shown = String.join("|", texts(activity));
        assertTrue(shown, shown.contains("Price|$1,289,000|OT24501|Bedrooms|3 + 1|Bathrooms|3|Land Size|364 m²"));
        assertTrue(shown.contains("Description|Brick family home on a quiet Glebe street"));
        assertTrue(shown.contains("Property Type|Single Family|Title|Freehold|Parking Type|Detached Garage|Total Parking Spaces|2"));
        assertTrue(shown.contains("Building|Interior Size|200 m²|Storeys|2"));
        // Rooms grouped under their levels, the levels in descending order.
        assertTrue(shown.contains("Imperial|Metric|SECOND LEVEL|Primary Bedroom|4.72 m x 4.07 m|Bedroom|3.11 m x 4.42 m|Bedroom|3.27 m x 3.95 m"
                + "|MAIN LEVEL|Living room|3.94 m x 5.38 m|Dining room|5.42 m x 5.91 m|Kitchen|3.24 m x 3.90 m"
                + "|BASEMENT|Recreation room|5.93 m x 5.49 m|Bedroom|2.99 m x 3.00 m|Media|Video Tour|Sales Brochure|Open Houses|"));
        assertTrue(shown.contains("|Add to Calendar|Realtors|Claire Beaulieu|Broker|"));
        assertTrue(shown.contains("|Martin Okafor|Sales Representative|"));
        assertTrue(shown.contains("|Demographics|See the neighbourhood|"));
        // The first details request asks for unit 1, which goes with the metric sizes shown.
        assertTrue(lastDetails().contains("PreferedMeasurementUnit=1"));

        // Imperial, after the notice: sizes and rooms in feet from a second request.
        tap(page(activity).getView(), "Imperial");
        // The unit change shows a notice first. Only once it is confirmed does a request with unit
        // 2 go out, and the measurements' own loading bar must then be GONE too.
        confirm();
        Api.await(() -> lastDetails().contains("PreferedMeasurementUnit=2") && page(activity).getView()
                .findViewById(R.id.property_measurements_loading_bar).getVisibility() == View.GONE);
        shown = String.join("|", texts(activity));
        assertTrue(shown, shown.contains("Interior Size|2,150 sqft|"));
        assertTrue(shown.contains("|SECOND LEVEL|Primary Bedroom|15 ft 6 in x 13 ft 4 in|"));
        // Back to metric: from what was loaded, without a request.
        int requests = count("listing.svc/propertydetails");
        tap(page(activity).getView(), "Metric");
        confirm();
        assertTrue(String.join("|", texts(activity)).contains("|Primary Bedroom|4.72 m x 4.07 m|"));
        assertEquals(requests, count("listing.svc/propertydetails"));

        // Swiping shows the other listing of the list, with its live-stream open house.
        ((ViewPager) pager(activity).getView().findViewById(R.id.pager)).setCurrentItem(0);
        Api.await(() -> lastDetails().contains("PropertyID=23100002") && loaded(activity));
        shown = String.join("|", texts(activity));
        assertTrue(shown, shown.contains("Price|$549,900|OT24502|"));
        assertTrue(shown.contains("|Live Stream Open Houses|"));
        // Recently viewed holds both listings, oldest first, in the order they were opened.
        List<String> viewed = new ArrayList<>();
        for (Listing l : Consumer.getCurrent(app).getRecentlyViewedListings()) {
            viewed.add(l.Id);
        }
        assertEquals(Arrays.asList("23100001", "23100002"), viewed);
    }

    @Test
    public void theDetailsOpenTheGalleryMediaCalendarAndDemographics() {
        PropertiesListActivity activity = fromCard(45.41, -75.69, "23100001");
        View page = page(activity).getView();

        // The photo on screen opens the gallery on it; its pages run through the listing's photos.
        ViewPager photos = page.findViewById(R.id.property_gallery_pager);
        // Laid out so each pager child has its left edge; the child whose left equals the scroll
        // offset is the photo on screen.
        layOut(photos);
        for (int i = 0; i < photos.getChildCount(); i++) {
            if (photos.getChildAt(i).getLeft() == photos.getScrollX()) {
                photos.getChildAt(i).performClick();
            }
        }
        Intent intent = Api.awaitStart();
        // Position 1 is passed, and the gallery opens there on photo 1 of 4. Its adapter has six
        // pages for the four photos, and page 4 shows photo 4 of 4.
        assertEquals(1, intent.getIntExtra("position", -1));
        PropertyGalleryActivity gallery = Robolectric.buildActivity(PropertyGalleryActivity.class, intent).setup().get();
        ViewPager pages = gallery.findViewById(R.id.property_gallery_pager);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Photo 1 of 4", ((TextView) gallery.findViewById(R.id.property_gallery_caption)).getText().toString());
        assertEquals(6, pages.getAdapter().getCount());
        assertEquals("$1,289,000", ((TextView) gallery.findViewById(R.id.property_gallery_price)).getText().toString());
        pages.setCurrentItem(4);
        assertEquals("Photo 4 of 4", ((TextView) gallery.findViewById(R.id.property_gallery_caption)).getText().toString());
        // Paging to photo 4 leads to a request for that listing's high-resolution photo file.
        Api.await(() -> count("photos/23100001-1-hi.png") > 0);

        // A multimedia row opens its page.
        tap(page, "Video Tour");
        intent = Api.awaitStart();
        assertEquals("https://tours.example/23100001/video", intent.getStringExtra("extra_media_url"));
        MediaPreviewActivity media = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        assertEquals("https://tours.example/23100001/video",
                shadowOf((WebView) media.findViewById(R.id.webview_media_viewer)).getLastLoadedUrl());

        // An open house goes to the calendar, once.
        tap(page, "Add to Calendar");
        // The shadow resolver records inserts. Exactly one must go to the calendar's events,
        // lasting two hours and described by the listing's address.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals(2 * 3600 * 1000L, event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals("412 Fifth Avenue, Ottawa (ON)", event.getAsString(CalendarContract.Events.DESCRIPTION));
        // The button then reads Added to Calendar, and tapping it adds no second event.
        assertTrue(String.join("|", texts(activity)).contains("|Added to Calendar|"));
        tap(page, "Added to Calendar");
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());

        // Demographics of the listing's place.
        tap(page, "See the neighbourhood");
        intent = Api.awaitStart();
        assertEquals(DemographicsActivity.class.getName(), intent.getComponent().getClassName());
        // Coordinates arrive as strings with five decimals, and the province as its two-letter
        // code.
        assertEquals("45.40120", intent.getStringExtra("latitude"));
        assertEquals("-75.68610", intent.getStringExtra("longitude"));
        assertEquals("ON", intent.getStringExtra("province_code"));

        // The listing's second realtor opens the realtors' screen on that realtor.
        tap(page, "Martin Okafor");
        intent = Api.awaitStart();
        assertEquals(BrowseRealtorsActivity.class.getName(), intent.getComponent().getClassName());
        // Position 1 is the second realtor, and the listing's number is passed as the email
        // reference.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals("OT24501", intent.getStringExtra("email_reference_number"));
    }

    @Test
    public void aLiveStreamOpenHouseOpensItsPage() {
        String url = "https://live.example/openhouse/23300003";
        // Registers an activity for the VIEW intent on the live-stream URL, so the package manager
        // can resolve that intent when the join button is clicked.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        PropertiesListActivity activity = fromCard(44.644, -63.571, "23300003");
        View join = page(activity).getView().findViewById(R.id.open_house_join_live_stream_button);
        assertEquals(View.VISIBLE, page(activity).getView().findViewById(R.id.listing_live_stream_container).getVisibility());
        join.performClick();
        // The started intent views exactly that URL.
        Intent page = Api.awaitStart();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
    }

    @Test
    public void demographicsShowThePlacesAreaInTabsAndCloseWhenThereIsNone() {
        Api.launch();
        // Coordinates are passed as strings, in the same form the details screen sends them.
        Intent intent = new Intent(app, DemographicsActivity.class).putExtra("latitude", "45.40120")
                .putExtra("longitude", "-75.68610").putExtra("province_code", "ON");
        DemographicsActivity demographics = Robolectric.buildActivity(DemographicsActivity.class, intent).setup().get();
        Api.await(() -> demographics.findViewById(R.id.demographics_loading).getVisibility() == View.GONE);
        View root = demographics.getWindow().getDecorView();
        layOut(root);
        // The tab titles and the overview's figures both appear among the decor view's texts.
        String shown = String.join("|", collected(root));
        assertTrue(shown, shown.contains("OVERVIEW|POPULATION BY AGE GROUP|POPULATION GROWTH/PROJECTION|EDUCATION|"));
        assertTrue(shown.contains("|Population|1,017,449|Households|419,000|"));
        // The overview, then a pie per section, and the growth as bars.
        assertTrue(tab(demographics, 0) instanceof DemographicsOverviewFragment);
        // Tab 1 is a pie with 5 slices, tab 2 a bar graph with 5 bars, and tab 3 another pie-chart
        // fragment.
        assertEquals(5, ((PieGraph) tab(demographics, 1).getView().findViewById(R.id.graph)).getSlices().size());
        assertEquals(5, ((BarGraph) tab(demographics, 2).getView().findViewById(R.id.graph)).getBars().size());
        assertTrue(tab(demographics, 3) instanceof DemographicsPieChartFragment);

        // No area near the place: nothing to show, the screen closes.
        intent = new Intent(app, DemographicsActivity.class).putExtra("latitude", "60.72")
                .putExtra("longitude", "-135.05").putExtra("province_code", "YT");
        // For these coordinates the activity finishes itself, which is awaited through
        // isFinishing.
        DemographicsActivity none = Robolectric.buildActivity(DemographicsActivity.class, intent).setup().get();
        Api.await(none::isFinishing);
    }

    @Test
    public void recentlyViewedKeepsTheLastThirty() {
        Consumer consumer = Consumer.getCurrent(app);
        // 31 distinct ids are added without saving. Only 30 remain, and the oldest, 1, is dropped,
        // so 2 comes first.
        for (int i = 1; i <= 31; i++) {
            consumer.addRecentlyViewedNoSave(app, listing(String.valueOf(i)));
        }
        List<String> ids = viewed();
        assertEquals(30, ids.size());
        assertEquals("2", ids.get(0));
        // Seeing one again moves it last, the others stay.
        consumer.addRecentlyViewed(app, listing("5"));
        ids = viewed();
        assertTrue(ids.size() <= 30);
        assertEquals("5", ids.get(ids.size() - 1));
        assertEquals(1, ids.stream().filter("5"::equals).count());
    }

    @Test
    public void theStartMarksGoneListingsAndTheirDetailsShowThem() {
        Api.launch();
        Consumer consumer = Consumer.getCurrent(app);
        // One listing stripped of its property and one the server no longer has are both added
        // before the next start.
        Listing bare = listing("23100004");
        bare.Property = null;
        consumer.addRecentlyViewed(app, bare);
        consumer.addRecentlyViewed(app, listing("23999999"));
        // The app starts again: the start sequence refreshes them.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Api.launch()).setup().get();
        assertTrue(Api.server().getRequests().stream().anyMatch(r -> r.contains("ListingIds=23100004,23999999")));
        List<Listing> seen = consumer.getRecentlyViewedListings();
        // The first comes back filled with its address, and the second is marked dead.
        assertFalse(seen.get(0).isDead);
        assertEquals("87 Kirkwood Avenue|Ottawa, ON K1Z8A3", seen.get(0).Property.Address.AddressText);
        assertTrue(seen.get(1).isDead);

        // Home's card lists both; the gone one opens as gone, without asking the server.
        Api.await(() -> home.findViewById(R.id.home_my_stuff_list) != null);
        RecyclerView cards = home.findViewById(R.id.home_my_stuff_list);
        // The card lies further down home's list, so it is scrolled to, settled and laid out
        // before its children are searched.
        cards.scrollToPosition(4);
        Api.await(() -> true);
        layOut(cards);
        View card = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            // The card is the child holding the two-line Recently Viewed title; its badge counts
            // the two listings.
            if (find(cards.getChildAt(i), "Recently\nViewed") != null) {
                card = cards.getChildAt(i);
            }
        }
        assertEquals("2", ((TextView) card.findViewById(R.id.my_stuff_badge)).getText().toString());
        card.performClick();
        Intent list = Api.awaitStart();
        int before = count("listing.svc/propertydetails");
        ListedPropertiesActivity listed = Robolectric.buildActivity(ListedPropertiesActivity.class, list).setup().get();
        Api.await(() -> true);
        RecyclerView results = listed.getSupportFragmentManager().findFragmentById(R.id.listed_properties_container).getView()
                .findViewById(R.id.results_list);
        layOut(results);
        // The list's texts begin with the gone listing's labels, then its id and the price and
        // address it had.
        assertTrue(String.join("|", collected(results)).startsWith("No longer on the market|No longer on the market|23999999|$879,000|87 Kirkwood Avenue"));
        assertEquals(2, results.getAdapter().getItemCount());
        // Which row is the gone one is read from the adapter's item id rather than assumed.
        int gonePosition = results.getAdapter().getItemId(0) == 23999999L ? 0 : 1;
        results.findViewHolderForAdapterPosition(gonePosition).itemView.findViewById(R.id.listing_card).performClick();
        // The gone card only shows a toast.
        assertEquals("listing not available", ShadowToast.getTextOfLatestToast());
        // The live card opens the details pager in the same container, with one page per listing.
        results.findViewHolderForAdapterPosition(1 - gonePosition).itemView.findViewById(R.id.listing_card).performClick();
        Api.await(() -> listed.getSupportFragmentManager().findFragmentById(R.id.listed_properties_container)
                instanceof PropertyDetailsPagerFragment);
        Fragment pager = listed.getSupportFragmentManager().findFragmentById(R.id.listed_properties_container);
        View gonePage = null;
        // Each page's arguments carry its Listing under properties_results, and the gone listing's
        // page is picked by id.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (((Listing) f.getArguments().get("properties_results")).Id.equals("23999999")) {
                gonePage = f.getView();
            }
        }
        // The gone page shows the flipper's second child and no bottom bar. No request ever named
        // its id, while the live page's request raised the details count.
        assertEquals(1, ((ViewFlipper) gonePage.findViewById(R.id.fragment_flipper)).getDisplayedChild());
        assertEquals(View.GONE, gonePage.findViewById(R.id.bottom_bar).getVisibility());
        assertFalse(Api.server().getRequests().stream().anyMatch(r -> r.contains("PropertyID=23999999")));
        assertTrue(count("listing.svc/propertydetails") > before);
    }

    @Test
    public void aListingTheServerNoLongerHasKeepsWhatItsCardShowed() {
        Api.launch();
        Listing gone = listing("23999999");
        // The card's price and address are set by hand. The details screen gets the list through
        // BigDataHelper and position 0.
        gone.Property.Price = "$400,000";
        gone.Property.Address = new ca.solredor.creaservice.core.model.Address();
        gone.Property.Address.AddressText = "9 Gone Lane|Ottawa, ON K1A0A1";
        BigDataHelper.getInstance().setCurrentListings(new ArrayList<>(Arrays.asList(gone)));
        PropertiesListActivity activity = Robolectric.buildActivity(PropertiesListActivity.class,
                new Intent(app, PropertiesListActivity.class).putExtra("position", 0)).setup().get();
        // The server is still asked for the gone id. The page then keeps the card's price, stays
        // loading and hides demographics.
        Api.await(() -> lastDetails().contains("PropertyID=23999999"));
        Api.await(() -> true);
        View page = page(activity).getView();
        assertEquals("$400,000", ((TextView) page.findViewById(R.id.property_details_price)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.property_loading_bar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.property_demographics_section).getVisibility());
    }

    /** The fragment of the tab, once it is selected. */
    private static Fragment tab(DemographicsActivity demographics, int index) {
        ViewPager pager = demographics.findViewById(R.id.pager);
        // Selecting the tab and settling lets its fragment be created with a view.
        pager.setCurrentItem(index);
        Api.await(() -> true);
        List<Fragment> fragments = demographics.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // A fragment matches when its demographic_results is the very same object, compared
            // with ==, as the one in the arguments of the adapter's item for this index. When
            // nothing matches, the error lists every fragment.
            if (f.getArguments() != null && f.getArguments().getParcelable("demographic_results")
                    == ((DemographicsActivity.DemographicsPagerAdapter) pager.getAdapter()).getItem(index).getArguments()
                    .getParcelable("demographic_results") && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError(fragments.toString());
    }

    /** A listing known by its id only, as a card gives it. */
    private static Listing listing(String id) {
        // Built from an id alone, with the dead and favourited flags set false explicitly.
        Listing listing = new Listing(id);
        listing.isDead = false;
        listing.Favorited = false;
        return listing;
    }

    private List<String> viewed() {
        // Ids of the current consumer's recently viewed listings, in the list's order.
        List<String> ids = new ArrayList<>();
        for (Listing l : Consumer.getCurrent(app).getRecentlyViewedListings()) {
            ids.add(l.Id);
        }
        return ids;
    }

    private static List<String> collected(View root) {
        // The visible texts of any view tree, without the layout step that texts performs.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static String lastDetails() {
        // Searches newest first for the latest GET propertydetails request. It returns an empty
        // string when there is none, so contains checks simply fail until one arrives.
        List<String> requests = Api.server().getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).startsWith("GET listing.svc/propertydetails")) {
                return requests.get(i);
            }
        }
        return "";
    }
}
