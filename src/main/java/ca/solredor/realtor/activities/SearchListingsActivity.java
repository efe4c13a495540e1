/*
 * Searches listings for the area the map shows and presents them as map pins, as a list, or as a
 * panel of the pins tapped. The map reports each area it shows through performSearch, which stores
 * it in currentSearch; runSearch then builds the request from the current filter and that area and
 * asks for page 1. Later pages are added to results, and every parsed page updates the map. The
 * list is updated only while no pin selection is shown. A tapped pin group takes two steps:
 * requestTemporaryListingByUseOfGroupKey collects the listing ids page by page, then
 * requestTemporaryListingList_FirstPage and requestTemporaryPage fetch those listings for the
 * panel. Each flow keeps at most one request in flight (searchRequest, temporaryRequest), and
 * whether temporaryResults is null decides which flow the list, paging and sorting follow.
 */
package ca.solredor.realtor.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.enums.TransactionTypeId;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.adapters.QuickFilterAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.AutoCompleteResultsFragment;
import ca.solredor.realtor.fragments.SearchFilterFragment;
import ca.solredor.realtor.fragments.SearchHistoryFragment;
import ca.solredor.realtor.fragments.SearchListingResultsListFragment;
import ca.solredor.realtor.fragments.SearchMapFragment;
import ca.solredor.realtor.interfaces.AutoPredictClickedListener;
import ca.solredor.realtor.interfaces.LisingClickListener;
import ca.solredor.realtor.interfaces.ListingListListener;
import ca.solredor.realtor.interfaces.ListingNewPageRequest;
import ca.solredor.realtor.interfaces.ListingSearchInterface;
import ca.solredor.realtor.interfaces.OnSearchLocationClickedListener;
import ca.solredor.realtor.interfaces.SearchFiltersListener;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.QuickFiltersHelper;
import ca.solredor.realtor.utils.ValidationHelper;
import ca.solredor.realtor.views.MapWrapperLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.CancelableAPIRequest;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The listing search screen: the map of the area searched with its pins, the same results as a
 * list, the filters, the quick filters and the search bar. The intent's "search_mode" (DEFAULT,
 * OPEN_HOUSE, NEW, LISTING_ID or SAVED, see {@link CreaConstants}) picks the starting filter;
 * "latitude"/"longitude" centre the map, "start_search" carries a saved search for SAVED, and
 * "NOT_NEAR_ME" tells that the search is not around the user. Every move of the map searches the
 * area shown, a page at a time; a tapped pin shows its listings in a panel under the map.
 */
public class SearchListingsActivity extends NavigationActivity implements ListingSearchInterface,
        ListingAdapter.ListingClickListener, MapWrapperLayout.UpdateMapAfterUserInteraction, SearchFiltersListener,
        ListingListListener, ListingNewPageRequest, AutoPredictClickedListener, LisingClickListener,
        OnSearchLocationClickedListener, SearchMapFragment.PropertyListToggleClickListener,
        SearchListingResultsListFragment.ListingListFragmentCloseListener {

    /**
     * Listings asked per page when collecting the members of the pin groups tapped.
     */
    private static final int GROUP_RECORDS_PER_PAGE = 100;
    /**
     * Above this zoom the map cannot zoom in any further to thin out the results.
     */
    private static final int MAX_ZOOM = 20;
    /**
     * Tag under which the suggestions fragment is added, so it can be found again after the screen
     * is recreated.
     */
    private static final String TAG_SUGGESTIONS = "suggestions";
    /**
     * Tag of the past-searches fragment; showHistory looks it up so it can remove it before adding
     * a fresh one.
     */
    private static final String TAG_HISTORY = "history";

    /**
     * Request of the listings behind the tapped pins; {@link SearchMapFragment} resets its page
     * before asking for a group.
     */
    public ListingSearchRequest.ListingSearchParameters listingSearchParameters = new ListingSearchRequest().new ListingSearchParameters();
    /**
     * Ids of the listings found in the tapped groups, comma-joined.
     */
    public String receivedPropertyIDsOfSelectedGroup = "";

    /**
     * Read from the intent and "DEFAULT" when absent; "SAVED" borrows the default filter, and
     * "LISTING_ID" puts the focus in the search bar on start.
     */
    private String searchMode;
    /**
     * Read only from the intent; exposed through getSearchMode_notNearMe.
     */
    private boolean notNearMe;
    /**
     * When true the drawer toggle is installed and the home button is left to the superclass; when
     * false the drawer is locked and home finishes the screen.
     */
    private boolean comesFromNavigation;
    /**
     * The filter and area being searched. onCreate gives it a default filter when none is passed,
     * and an empty area when a passed search has none.
     */
    private Search currentSearch;
    /**
     * Residential or commercial mode as last seen; onEvent compares it with the saved mode to
     * notice a switch.
     */
    private CREAPreference.MODE currentMode;
    /**
     * 0 map, 1 list, 2 aerial map.
     */
    private int viewMode;
    /**
     * Zoom of the last area reported by the map; onSearchResponse uses it to tell the map whether
     * zooming can narrow or widen the results.
     */
    private int zoomLevel;
    /**
     * Two fifths of the screen height, e.g. 1920 px gives 768 px. It is the pin panel's height and
     * is also passed to the map.
     */
    private int panelHeight;
    /**
     * Area of a saved search that waits for the map's first position;
     * onUpdateMapAfterUserInteraction uses it once and clears it.
     */
    private LatLngBounds pendingBounds;

    /**
     * Request of the whole search. It stays null until runSearch first has an area, and
     * RequestFirstPage returns false while it is null.
     */
    private ListingSearchRequest.ListingSearchParameters searchParameters;
    /**
     * Last parsed page of the whole search. runSearch sets it to null, so no next page is asked
     * for until the new page 1 has arrived.
     */
    private ListingSearchResponse searchResponse;
    /**
     * The whole-search request in flight, or null. Responses and errors set it back to null, which
     * lets RequestNextPage ask for more.
     */
    private CancelableAPIRequest searchRequest;
    /**
     * Every page of the whole search received so far, in arrival order; cleared on page 1 and when
     * the total is too large.
     */
    private final List<Listing> results = new ArrayList<>();
    /**
     * The listings of the list in the order shown, for the details screen.
     */
    private List<Listing> shownListings = new ArrayList<>();
    /**
     * The listings of the tapped pins, or null when no pin is selected.
     */
    private List<Listing> temporaryResults;
    /**
     * Last page of the pin listings; its Paging bounds their next-page requests. It is null while
     * the panel shows listing-number matches, which are not paged.
     */
    private ListingSearchResponse temporaryResponse;
    /**
     * The single pin-related request in flight: either one page of group ids or one page of
     * listings. Starting either kind cancels the other.
     */
    private CancelableAPIRequest temporaryRequest;
    /**
     * Sort key, direction and list sort code start as price ascending and are changed together
     * only in RequestFirstPage.
     */
    private String sortBy = "2";
    private String sortOrder = "A";
    private int sortCode = CreaConstants.LISTING_SORT_PRICE_ASC;

    private SearchMapFragment mapFragment;
    private SearchListingResultsListFragment listFragment;
    private SearchFilterFragment filterFragment;
    private AutoCompleteResultsFragment autoCompleteFragment;
    /**
     * Rebuilt by initQuickFilters whenever the app mode switches.
     */
    private QuickFiltersHelper quickFiltersHelper;
    private final QuickFilterAdapter quickFilterAdapter = new QuickFilterAdapter();

    private Toolbar mToolbar;
    private EditText searchText;
    /**
     * Shown full screen in list view and resized to panelHeight for the pin panel by updateViews.
     */
    private View listContainer;
    private View filterPanel;
    private View suggestionsContainer;

    /**
     * Shared toast for failed requests. It stays silent when the error was already handled
     * globally or the screen is finishing.
     */
    private final APIResponseErrorListener errorListener = new APIResponseErrorListener() {
        @Override
        public void onError(boolean isHandledGLobally, String msg, int errorCode, String response) {
            if (!isHandledGLobally && !isFinishing()) {
                Toast.makeText(SearchListingsActivity.this, CREAUtils.getStringByResourceID(SearchListingsActivity.this, "4173"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds an error listener for one of the two flows. It clears that flow's request field
     * first; otherwise paging and sorting would still see a request in flight and stop.
     */
    private APIResponseErrorListener requestErrorListener(final boolean search) {
        return new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGLobally, String msg, int errorCode, String response) {
                // True for the whole search, false for the pin requests.
                if (search) {
                    searchRequest = null;
                } else {
                    temporaryRequest = null;
                }
                errorListener.onError(isHandledGLobally, msg, errorCode, response);
            }
        };
    }

    /**
     * Reads the intent, makes sure currentSearch has a filter and an area, then builds the views,
     * fragments and quick filters in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_listings);

        // An intent without extras gets an empty bundle, so the defaults below apply instead of
        // failing on null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        searchMode = extras.getString("search_mode", "DEFAULT");
        notNearMe = extras.getBoolean("NOT_NEAR_ME", false);
        comesFromNavigation = extras.getBoolean("comes_from_navigation", false);
        currentMode = CREAPreference.getInstance(this).getMode();
        // Starting view from the preferences: 0 map, 1 list, 2 aerial map.
        viewMode = CREAPreference.getInstance(this).getDefaultInitialView();
        panelHeight = getResources().getDisplayMetrics().heightPixels * 2 / 5;

        // Present only for a saved search; anything else starts from a new Search.
        currentSearch = extras.getParcelable("start_search");
        if (currentSearch == null) {
            currentSearch = new Search();
            currentSearch.searchFilter = defaultFilter();
        } else {
            // A passed search may lack its filter or its area; both are filled in because later
            // code reads their fields directly.
            if (currentSearch.searchFilter == null) {
                currentSearch.searchFilter = defaultFilter();
            }
            if (currentSearch.locationParameters == null) {
                currentSearch.locationParameters = new LocationParameters();
            }
        }

        // initViews must come first, since updateViews uses listContainer and the fragments are
        // wired to the views' panels.
        initViews();
        initFragments(extras);
        initQuickFilters();
        updateViews();

        // A listing-number search starts by typing, so the bar takes focus; its focus listener
        // then opens the suggestions panel.
        if ("LISTING_ID".equals(searchMode)) {
            searchText.requestFocus();
        }
    }

    /**
     * The default filter for the screen's search mode. "SAVED" has no default of its own, so it
     * uses the "DEFAULT" one.
     */
    private SearchFilter defaultFilter() {
        return CREAUtils.getDefaultSearchFilter(this, "SAVED".equals(searchMode) ? "DEFAULT" : searchMode);
    }

    /**
     * Sets up the toolbar, the drawer or back behaviour, the filter apply button, the search bar
     * listeners and the quick filter strip.
     */
    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        setSupportActionBar(mToolbar);
        // The search bar takes the place of the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
        // Opened from the drawer, the screen keeps the drawer; opened from another screen, the
        // toolbar button goes back to it.
        if (comesFromNavigation) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
            mDrawerLayout.setDrawerListener(toggle);
            toggle.syncState();
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        listContainer = findViewById(R.id.search_listings_list_container);
        filterPanel = findViewById(R.id.search_listings_filter_panel);
        suggestionsContainer = findViewById(R.id.search_listings_suggestions_container);

        // Applies the filter panel: an invalid filter only closes the panel, while a valid one
        // replaces the current filter and searches again.
        findViewById(R.id.search_listings_filter_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is read while its panel is still shown: hidden choices are left out.
                SearchFilter filter = filterFragment.isValid() ? filterFragment.getFilter() : null;
                showFilters(false);
                if (filter != null) {
                    performSearch(filter);
                }
            }
        });

        searchText = (EditText) findViewById(R.id.search_listings_search_text);
        // Focusing the bar closes the filters and opens the suggestions panel, showing the past
        // searches while the bar holds only spaces or nothing.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFilters(false);
                    showSuggestions(true);
                    showHistory(searchText.getText().toString().trim().isEmpty());
                }
            }
        });
        // Each edit with the bar focused and at least two non-space characters asks for
        // suggestions, e.g. "Ot" searches while "O" leaves the panel as it is. Clearing the text
        // shows the past searches again.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchText.hasFocus() && s.toString().trim().length() >= 2) {
                    showSuggestions(true);
                    showHistory(false);
                    autoCompleteFragment.search(s.toString().trim());
                } else if (searchText.hasFocus() && s.toString().trim().isEmpty()) {
                    showHistory(true);
                }
            }
        });
        // The keyboard's search key asks for suggestions for the trimmed text. Other keys, or an
        // empty bar, return false so the default handling applies.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(v.getText().toString().trim())) {
                    autoCompleteFragment.search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // Quick filters scroll sideways in one row.
        RecyclerView quickFilters = (RecyclerView) findViewById(R.id.search_listings_quick_filters);
        quickFilters.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        quickFilters.setAdapter(quickFilterAdapter);
    }

    /**
     * The map starts on the saved search's area, on the location given, or else where the map
     * fragment finds the user.
     */
    private void initFragments(Bundle extras) {
        // A null map fragment means a first start, so every fragment is created. Otherwise the
        // fragment manager has restored them and they are only looked up again.
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = (SearchMapFragment) fm.findFragmentById(R.id.search_listings_map_container);
        if (mapFragment == null) {
            // View mode 2 is the aerial map; every other mode uses the normal one.
            boolean normalMap = viewMode != 2;
            LocationParameters location = currentSearch.locationParameters;
            int zoom = getResources().getInteger(R.integer.home_map_zoom);
            // The saved area counts only when all four edges are known. Its centre and saved zoom
            // place the map, and the bounds are kept for later.
            if (location.latitudeMin != null && location.latitudeMax != null && location.longitudeMin != null
                    && location.longitudeMax != null) {
                pendingBounds = new LatLngBounds(new LatLng(location.latitudeMin, location.longitudeMin),
                        new LatLng(location.latitudeMax, location.longitudeMax));
                LatLng center = pendingBounds.getCenter();
                mapFragment = SearchMapFragment.newInstance(panelHeight, center.latitude, center.longitude, normalMap,
                        location.zoomLevel > 0 ? location.zoomLevel : zoom, true);
            } else if (extras.containsKey("latitude") && extras.containsKey("longitude")) {
                mapFragment = SearchMapFragment.newInstance(panelHeight, extras.getDouble("latitude"),
                        extras.getDouble("longitude"), normalMap, zoom, true);
            } else {
                // Without a place, the map is left to find its own starting point.
                mapFragment = SearchMapFragment.newInstance(panelHeight, normalMap, true);
            }
            // The list starts empty and is filled by the first search response.
            listFragment = SearchListingResultsListFragment.newInstance(0, new ArrayList<Listing>());
            // The filter panel gets the current filter each time it opens.
            filterFragment = SearchFilterFragment.newInstance(filterModeOf(currentSearch.searchFilter), "");
            // The past searches have their own list (showHistory).
            autoCompleteFragment = new AutoCompleteResultsFragment();
            Bundle suggestionArguments = new Bundle();
            suggestionArguments.putBoolean(AutoCompleteResultsFragment.SHOW_HISTORY, false);
            autoCompleteFragment.setArguments(suggestionArguments);
            fm.beginTransaction()
                    .add(R.id.search_listings_map_container, mapFragment)
                    .add(R.id.search_listings_list_container, listFragment)
                    .add(R.id.search_listings_filter_container, filterFragment)
                    .add(R.id.search_listings_suggestions_container, autoCompleteFragment, TAG_SUGGESTIONS)
                    .commit();
        } else {
            listFragment = (SearchListingResultsListFragment) fm.findFragmentById(R.id.search_listings_list_container);
            filterFragment = (SearchFilterFragment) fm.findFragmentById(R.id.search_listings_filter_container);
            autoCompleteFragment = (AutoCompleteResultsFragment) fm.findFragmentByTag(TAG_SUGGESTIONS);
        }
        // The listeners are set whether the fragments are new or restored.
        mapFragment.setListingToggleLister(this);
        listFragment.setListingListFragmentCloseListener(this);
    }

    /**
     * Quick filters write straight into the current search's filter; each change searches again.
     */
    private void initQuickFilters() {
        // Passed to the helper so it can refresh the quick filter strip.
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                quickFilterAdapter.notifyDataSetChanged();
            }
        };
        quickFiltersHelper = new QuickFiltersHelper(this, currentSearch, new Runnable() {
            @Override
            public void run() {
                // Every quick filter change drops any pin selection and searches again from page
                // 1.
                restartSearch();
            }
        }, new QuickFiltersHelper.PropertyTypeFilterChangeListener() {
            @Override
            public void onPropertyValueChanged(LookupItem item) {
                // Which quick filters apply depends on the property type.
                quickFilterAdapter.notifyDataSetChanged();
            }
        }, refresh);
        // The first item of the strip depends on the residential or commercial mode and on the
        // search mode.
        quickFilterAdapter.setFirstItem(quickFiltersHelper.getRootForAppMode(currentMode, searchMode));
    }

    /**
     * Returns a new SearchFilter filled by setSearchFilter from the given one. The filter panel
     * and saved searches get this object instead of the one they were handed.
     */
    private static SearchFilter copyOf(SearchFilter filter) {
        SearchFilter copy = new SearchFilter();
        copy.setSearchFilter(filter);
        return copy;
    }

    /**
     * FOR_SALE gives the sale mode and FOR_RENT the rent mode; any other value, null included,
     * gives the mode for both.
     */
    private static String filterModeOf(SearchFilter filter) {
        if (filter.transactionTypeId == TransactionTypeId.FOR_SALE) {
            return SearchFilterFragment.MODE_SALE;
        } else if (filter.transactionTypeId == TransactionTypeId.FOR_RENT) {
            return SearchFilterFragment.MODE_RENT;
        }
        return SearchFilterFragment.MODE_BOTH;
    }

    /**
     * The preferred language index plus one, so 0 gives "1" and 1 gives "2".
     */
    private String cultureId() {
        return String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1);
    }

    // ------------------------------------------------------------------------------ the search

    @Override
    public void performSearch(SearchFilter filter) {
        // Replaces the whole filter, brings the quick filters in line with it, and searches again
        // without the pin selection.
        currentSearch.searchFilter = filter;
        quickFiltersHelper.setFilterValues(this, currentSearch);
        quickFilterAdapter.notifyDataSetChanged();
        restartSearch();
    }

    /**
     * Called by the map with the area shown: latitudes and longitudes of its edges, the user's
     * position when just found (0 otherwise) and the map zoom.
     */
    @Override
    public void performSearch(double latitudeMin, double latitudeMax, double longitudeMin, double longitudeMax,
                              double latitude, double longitude, int zoom) {
        // Stores the reported area in currentSearch so that searches, saved searches and the save
        // dialog use it. The centre is the midpoint, e.g. latitudes 45.0 and 46.0 give 45.5.
        LocationParameters location = currentSearch.locationParameters;
        location.latitudeMin = latitudeMin;
        location.latitudeMax = latitudeMax;
        location.longitudeMin = longitudeMin;
        location.longitudeMax = longitudeMax;
        location.latitudeCenter = (latitudeMin + latitudeMax) / 2;
        location.longitudeCenter = (longitudeMin + longitudeMax) / 2;
        location.zoomLevel = zoom;
        zoomLevel = zoom;
        // runSearch rather than restartSearch, so a map move keeps the selected pins and their
        // panel.
        runSearch();
    }

    @Override
    public Search getCurrentSearch() {
        return currentSearch;
    }

    /**
     * Clears the selected pin and the panel first, so that the list shows the new search when its
     * page 1 arrives.
     */
    private void restartSearch() {
        mapFragment.unselectMarker();
        clearTemporaryResults();
        runSearch();
    }

    /**
     * Searches the current filter in the area last shown by the map, from the first page. Before
     * the map has shown an area there is nothing to search.
     */
    private void runSearch() {
        // Before the map has reported an area, all four edges are null and nothing is sent.
        LocationParameters location = currentSearch.locationParameters;
        if (location.latitudeMin == null || location.latitudeMax == null || location.longitudeMin == null
                || location.longitudeMax == null) {
            return;
        }
        // The property type group follows the current app mode on every search, whatever the
        // stored filter says.
        currentSearch.searchFilter.propertyTypeGroupID = CREAUtils.getAppModeInt(this);
        searchParameters = currentSearch.searchFilter.getAsListingSearchParams();
        searchParameters.setLatitudeMin(Double.toString(location.latitudeMin));
        searchParameters.setLatitudeMax(Double.toString(location.latitudeMax));
        searchParameters.setLongitudeMin(Double.toString(location.longitudeMin));
        searchParameters.setLongitudeMax(Double.toString(location.longitudeMax));
        searchParameters.setSortBy(sortBy);
        searchParameters.setSortOrder(sortOrder);
        searchParameters.setRecordsPerPage(getResources().getInteger(R.integer.listing_search_records_per_page));
        searchParameters.setCultureId(cultureId());
        // Cleared so RequestNextPage waits for the new page 1 and does not page through the old
        // search.
        searchResponse = null;
        requestSearchPage(1);
    }

    /**
     * Requests one page of the whole search and cancels any earlier whole-search request, so only
     * the latest response arrives.
     */
    private void requestSearchPage(final int page) {
        if (searchRequest != null) {
            searchRequest.cancelRequest();
        }
        searchParameters.setCurrentPage(page);
        // Only a first page resets the loading state. The list is reset only when it is not
        // showing the pin panel.
        if (page == 1) {
            mapFragment.onLoadingNewResults();
            if (temporaryResults == null) {
                listFragment.onLoadingNewResults();
            }
        }
        ListingSearchRequest request = new ListingSearchRequest();
        request.setListingSearchParameters(searchParameters);
        searchRequest = request.request(this, new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                // Cleared before handling the response, so a next page may be asked for from
                // within it.
                searchRequest = null;
                onSearchResponse(response, page);
            }
        }, requestErrorListener(true), this);
    }

    /**
     * Handles one page of the whole search. Page 1 replaces the results and later pages are added
     * to them; the map and, outside the pin panel, the list are told how it went.
     */
    private void onSearchResponse(String response, int page) {
        // The screen is closing, so no fragment is updated.
        if (isFinishing()) {
            return;
        }
        ListingSearchResponse parsed = (ListingSearchResponse) new JsonParser(ListingSearchResponse.class,
                CREAUtils.getDateFormat(this)).parse(response);
        // An empty or unparsable answer, or one without paging, is treated as an error and changes
        // nothing.
        if (parsed == null || parsed.Paging == null) {
            errorListener.onError(false, null, 0, response);
            return;
        }
        searchResponse = parsed;
        if (page <= 1) {
            results.clear();
        }
        if (parsed.Results != null) {
            results.addAll(parsed.Results);
        }

        int total = parsed.Paging.TotalRecords;
        // Past the limit no pins are kept, and the map is told whether it can still zoom in, e.g.
        // zoom 12 gives true and zoom 20 false. The list is told only when it is not showing the
        // pin panel.
        if (total > CreaConstants.MAX_RECORDS) {
            results.clear();
            mapFragment.onTooManyResults(zoomLevel < MAX_ZOOM);
            if (temporaryResults == null) {
                shownListings = new ArrayList<>();
                listFragment.onTooManyResults(true);
            }
        } else if (total == 0) {
            mapFragment.onNoResults(zoomLevel > getResources().getInteger(R.integer.max_zoom_out_level));
            if (temporaryResults == null) {
                shownListings = new ArrayList<>();
                listFragment.onNoResults(false);
            }
        } else {
            // The map receives the parsed page and everything collected so far.
            mapFragment.onResultsComplete(parsed, results, page);
            if (temporaryResults == null) {
                showResultsInList();
            }
        }
    }

    /**
     * Keeps its own copy of the results in received order for the details screen and hands the
     * list another copy.
     */
    private void showResultsInList() {
        shownListings = new ArrayList<>(results);
        listFragment.onResultsCompleteSorted(searchResponse, new ArrayList<>(results), sortCode, results.size());
    }

    /**
     * Called by the list at its end. It follows the pin panel when one is shown, otherwise the
     * whole search, and asks only after a page has arrived, with none in flight and pages left,
     * e.g. page 2 of 3 asks for 3.
     */
    @Override
    public void RequestNextPage() {
        if (temporaryResults != null) {
            if (temporaryResponse != null && temporaryRequest == null
                    && listingSearchParameters.getCurrentPage() < temporaryResponse.Paging.TotalPages) {
                requestTemporaryPage(listingSearchParameters.getCurrentPage() + 1);
            }
        } else if (searchResponse != null && searchRequest == null
                && searchParameters.getCurrentPage() < searchResponse.Paging.TotalPages) {
            requestSearchPage(searchParameters.getCurrentPage() + 1);
        }
    }

    /**
     * Sorts on the server: "2" is the price, "22" the distance, with "A" or "D" for the order.
     */
    @Override
    public boolean RequestFirstPage(String sortKey, String sortDirection) {
        // "22" gives the distance sort in either direction, "2" with "D" gives price descending,
        // and any other pair gives price ascending.
        sortBy = sortKey;
        sortOrder = sortDirection;
        sortCode = "22".equals(sortKey) ? CreaConstants.LISTING_SORT_DISTANCE
                : "D".equals(sortDirection) ? CreaConstants.LISTING_SORT_PRICE_DESC : CreaConstants.LISTING_SORT_PRICE_ASC;
        // A paged pin panel is sorted on its own, from its first page.
        if (temporaryResults != null && temporaryResponse != null) {
            listingSearchParameters.setSortBy(sortBy);
            listingSearchParameters.setSortOrder(sortOrder);
            requestTemporaryPage(1);
            return true;
        }
        // Returns false when the panel holds listing-number matches, which cannot be re-requested,
        // or when no whole search has been made yet.
        if (temporaryResults != null || searchParameters == null) {
            return false;
        }
        searchParameters.setSortBy(sortBy);
        searchParameters.setSortOrder(sortOrder);
        requestSearchPage(1);
        return true;
    }

    // ------------------------------------------------------------------------- the tapped pins

    /**
     * Collects the ids of the listings in the pin groups tapped, a page at a time, then hands them
     * back to the map, which asks for the first page of those listings.
     */
    public void requestTemporaryListingByUseOfGroupKey(final String propertyIds, final String groupKeys, final int count) {
        // Calls itself once per page until the last page, so each call advances the page held in
        // listingSearchParameters by one.
        if (temporaryRequest != null) {
            temporaryRequest.cancelRequest();
        }
        // Fills the shared request from the current filter.
        currentSearch.searchFilter.getAsListingSearchParams(listingSearchParameters);
        listingSearchParameters.setPropertyTypeGroupID(CREAUtils.getAppModeInt(this));
        // Clears ids left by an earlier panel request, so the group key alone picks the listings.
        listingSearchParameters.setListingIds(null);
        listingSearchParameters.setGroupKey(groupKeys);
        listingSearchParameters.setRecordsPerPage(GROUP_RECORDS_PER_PAGE);
        listingSearchParameters.setCultureId(cultureId());
        // Counts up from whatever page the map fragment left, e.g. 0 becomes 1 on the first call.
        listingSearchParameters.setCurrentPage(listingSearchParameters.getCurrentPage() + 1);
        ListingSearchRequest request = new ListingSearchRequest();
        request.setListingSearchParameters(listingSearchParameters);
        temporaryRequest = request.request(this, new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                temporaryRequest = null;
                ListingSearchResponse parsed = (ListingSearchResponse) new JsonParser(ListingSearchResponse.class,
                        CREAUtils.getDateFormat(SearchListingsActivity.this)).parse(response);
                // A closing screen or an unparsable page ends the collection without handing
                // anything back.
                if (isFinishing() || parsed == null) {
                    return;
                }
                if (parsed.Results != null) {
                    for (Listing listing : parsed.Results) {
                        // Ids are appended comma-joined, e.g. "" then 101 and 102 gives "101,102".
                        receivedPropertyIDsOfSelectedGroup += (receivedPropertyIDsOfSelectedGroup.isEmpty() ? "" : ",") + listing.Id;
                    }
                }
                // More pages are left, so the next call asks for the following page with the same
                // arguments.
                if (parsed.Paging != null && parsed.Paging.CurrentPage < parsed.Paging.TotalPages) {
                    requestTemporaryListingByUseOfGroupKey(propertyIds, groupKeys, count);
                } else {
                    mapFragment.responseTemporaryListingByUseOfGroupKey(propertyIds, receivedPropertyIDsOfSelectedGroup, groupKeys);
                }
            }
        }, requestErrorListener(false), this);
    }

    /**
     * Asks for the first page of the listings with the given ids (comma-joined) and shows them in
     * the panel under the map.
     */
    public void requestTemporaryListingList_FirstPage(String propertyIds, int count, String group) {
        // No ids means there is nothing to show.
        if (TextUtils.isEmpty(propertyIds)) {
            return;
        }
        // A fresh request carries only the ids, app mode, language and sort, so the filter and
        // group key of the collection step are not sent again.
        listingSearchParameters = new ListingSearchRequest().new ListingSearchParameters();
        listingSearchParameters.setListingIds(propertyIds);
        listingSearchParameters.setPropertyTypeGroupID(CREAUtils.getAppModeInt(this));
        listingSearchParameters.setRecordsPerPage(getResources().getInteger(R.integer.listing_search_records_per_page));
        listingSearchParameters.setCultureId(cultureId());
        listingSearchParameters.setSortBy(sortBy);
        listingSearchParameters.setSortOrder(sortOrder);
        temporaryResponse = null;
        requestTemporaryPage(1);
    }

    /**
     * Requests one page of the pin listings, cancelling any other pin request first.
     */
    private void requestTemporaryPage(final int page) {
        if (temporaryRequest != null) {
            temporaryRequest.cancelRequest();
        }
        listingSearchParameters.setCurrentPage(page);
        ListingSearchRequest request = new ListingSearchRequest();
        request.setListingSearchParameters(listingSearchParameters);
        temporaryRequest = request.request(this, new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                temporaryRequest = null;
                ListingSearchResponse parsed = (ListingSearchResponse) new JsonParser(ListingSearchResponse.class,
                        CREAUtils.getDateFormat(SearchListingsActivity.this)).parse(response);
                // A later page that arrives after the panel was closed is dropped; a page 1 still
                // goes through.
                if (isFinishing() || parsed == null || parsed.Paging == null || (page > 1 && temporaryResults == null)) {
                    return;
                }
                temporaryResponse = parsed;
                List<Listing> listings = new ArrayList<>();
                // Later pages are added after the listings already shown, and the map receives the
                // whole list with the total.
                if (page > 1) {
                    listings.addAll(temporaryResults);
                }
                if (parsed.Results != null) {
                    listings.addAll(parsed.Results);
                }
                mapFragment.showClusterDetails(listings, parsed.Paging.TotalRecords);
            }
        }, requestErrorListener(false), this);
    }

    /**
     * Shows the listings of the tapped pins (or of a listing number with several matches) in the
     * panel under the map.
     */
    public void setTemporaryResults(List<Listing> listings, int totalListings) {
        // Copies are kept, so later changes to the caller's list do not reach the panel or the
        // details screen.
        temporaryResults = new ArrayList<>(listings);
        shownListings = new ArrayList<>(listings);
        // The pin panel is shown first, then filled and fully opened.
        updateViews();
        listFragment.setDragBarState(SearchListingResultsListFragment.DRAG_BAR_STATE.FULL);
        listFragment.onResultsCompleteSorted(temporaryResponse, new ArrayList<>(listings), sortCode, totalListings);
    }

    /**
     * Closes the pin panel; the list shows the whole search again.
     */
    public void clearTemporaryResults() {
        // Cancels any pin request in flight, even when no panel is shown, so a late response
        // cannot reopen it.
        if (temporaryRequest != null) {
            temporaryRequest.cancelRequest();
            temporaryRequest = null;
        }
        if (temporaryResults == null) {
            return;
        }
        temporaryResults = null;
        temporaryResponse = null;
        listFragment.setDragBarState(SearchListingResultsListFragment.DRAG_BAR_STATE.GONE);
        updateViews();
        // When the whole search has a page, the list shows it again at once; otherwise it is
        // filled when that page arrives.
        if (searchResponse != null) {
            showResultsInList();
        }
    }

    public boolean getSearchMode_notNearMe() {
        return notNearMe;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void saveAsSearchHistory(Search search) {
        SearchDatabaseUtil.saveSearchHistory(this, search);
    }

    // ---------------------------------------------------------------------------- what is shown

    /**
     * The list covers the map in list view; on the map it shows only as the pin panel.
     */
    private void updateViews() {
        // List view fills the screen. Map views show the container only as the pin panel, e.g.
        // mode 0 with pins gives a visible panel of panelHeight, and mode 2 without pins hides it.
        boolean list = viewMode == 1;
        boolean panel = !list && temporaryResults != null;
        listContainer.setVisibility(list || panel ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = listContainer.getLayoutParams();
        params.height = panel ? panelHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        listContainer.setLayoutParams(params);
        // Rebuilds the menu so the view item names the other view.
        invalidateOptionsMenu();
    }

    /**
     * Opening the panel closes the suggestions and hands the panel a copy of the current filter,
     * so unapplied edits leave the search alone.
     */
    private void showFilters(boolean show) {
        if (show) {
            showSuggestions(false);
            filterFragment.setFilter(copyOf(currentSearch.searchFilter));
        }
        filterPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * While the search bar is empty its panel lists the past searches, read afresh each time, in
     * place of the suggestions.
     */
    private void showHistory(boolean show) {
        // Each time it is shown, the history fragment is removed and a new one is added, so it
        // lists the past searches as they are now.
        FragmentManager fm = getSupportFragmentManager();
        Fragment history = fm.findFragmentByTag(TAG_HISTORY);
        // Hiding with no history present leaves the suggestions as they are.
        if (!show && history == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        if (history != null) {
            transaction.remove(history);
        }
        if (show) {
            // Suggestions are hidden, not removed, so they come back when typing resumes.
            transaction.hide(autoCompleteFragment)
                    .add(R.id.search_listings_suggestions_container, new SearchHistoryFragment(), TAG_HISTORY);
        } else {
            transaction.show(autoCompleteFragment);
        }
        transaction.commit();
    }

    /**
     * Hiding the panel also drops the bar's focus and the keyboard, so the next tap on the bar
     * opens the panel again.
     */
    private void showSuggestions(boolean show) {
        suggestionsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            searchText.clearFocus();
            Utils.hideKeyboad(this, searchText);
        }
    }

    @Override
    public void onPropertyListToggleClick() {
        // Switching to the list drops the pin selection, so the list shows the whole search.
        mapFragment.unselectMarker();
        clearTemporaryResults();
        viewMode = 1;
        updateViews();
    }

    @Override
    public void onListingListClose() {
        mapFragment.unselectMarker();
        clearTemporaryResults();
    }

    /**
     * Clears the pending area before moving there, so the saved area is applied only once.
     */
    @Override
    public void onUpdateMapAfterUserInteraction() {
        // A saved search's area is shown once the map has its first position.
        if (pendingBounds != null) {
            LatLngBounds bounds = pendingBounds;
            pendingBounds = null;
            mapFragment.onNewLocation(bounds);
        }
    }

    @Override
    public void onMapTouched() {
        showSuggestions(false);
    }

    /**
     * Moves the map to a place picked in the search bar or in the history; the map then searches
     * there.
     */
    private void moveMapTo(Search search) {
        // The bar shows the place's name even when the place has no centre and the map stays where
        // it is.
        showSuggestions(false);
        searchText.setText(search.searchName);
        LocationParameters location = search.locationParameters;
        if (location == null || location.latitudeCenter == null || location.longitudeCenter == null) {
            return;
        }
        mapFragment.unselectMarker();
        clearTemporaryResults();
        // The place's own zoom is used when it has one, otherwise the home zoom.
        mapFragment.setMapZoom(location.zoomLevel > 0 ? location.zoomLevel : getResources().getInteger(R.integer.home_map_zoom));
        mapFragment.setMapCenter(new LatLng(location.latitudeCenter, location.longitudeCenter));
        mapFragment.onUpdateMapAfterUserInteraction();
    }

    @Override
    public void onAutoPredictClicked(Search predictedPlace) {
        moveMapTo(predictedPlace);
    }

    @Override
    public void onSearchLocationClicked(Search searchLocation) {
        moveMapTo(searchLocation);
    }

    /**
     * Runs a saved search: its filter in its area.
     */
    @Override
    public void onSavedSearchClicked(Search searchLocation) {
        // The saved filter replaces the current one as a copy, and the quick filters follow it.
        showSuggestions(false);
        if (searchLocation.searchFilter != null) {
            currentSearch.searchFilter = copyOf(searchLocation.searchFilter);
            quickFiltersHelper.setFilterValues(this, currentSearch);
            quickFilterAdapter.notifyDataSetChanged();
        }
        // With a full area the map is moved to it; without one, the new filter is searched in the
        // current area.
        LocationParameters location = searchLocation.locationParameters;
        if (location != null && location.latitudeMin != null && location.latitudeMax != null
                && location.longitudeMin != null && location.longitudeMax != null) {
            mapFragment.onNewLocation(new LatLngBounds(new LatLng(location.latitudeMin, location.longitudeMin),
                    new LatLng(location.latitudeMax, location.longitudeMax)));
        } else {
            restartSearch();
        }
    }

    /**
     * Several listings match the listing number typed.
     */
    @Override
    public void onListingClick(List<Listing> listings) {
        // The matches are shown in the pin panel. With temporaryResponse null, they are neither
        // paged nor sorted by the server.
        showSuggestions(false);
        mapFragment.unselectMarker();
        clearTemporaryResults();
        temporaryResponse = null;
        setTemporaryResults(listings, listings.size());
    }

    // ------------------------------------------------------------------------- list callbacks

    @Override
    public void onListingClicked(Listing listing, int position) {
        // The details screen gets the listings in the order the list shows them.
        BigDataHelper.getInstance().setCurrentListings(shownListings);
        mapFragment.onListingClicked(listing, position);
    }

    @Override
    public void onFavoriteClicked(Listing listing, int position) {
        // Pins holding a favourite are drawn in another colour.
        mapFragment.redrawClusters();
    }

    @Override
    public void onNoteClicked(Note note, Listing listing, int position) {
        mapFragment.onNoteClicked(note, listing, position);
    }

    @Override
    public void onDirectionsClicked(Listing listing, int position) {
        // Directions belong to the property tour, not to search results.
    }

    /**
     * Sorting and removing in the list change its order, so the details screen follows the list.
     */
    @Override
    public void OnListingsSort(ArrayList<Listing> listings, int sort) {
        shownListings = listings;
    }

    @Override
    public void OnListingRemoved(ArrayList<Listing> listings) {
        shownListings = listings;
    }

    @Override
    public void onFilterChanged() {
        // The filters apply when their panel's button is pressed.
    }

    // ----------------------------------------------------------------------------------- save

    /**
     * Asks for a name and saves the current filter and area in the account, within the number
     * of saved searches the account may keep.
     */
    private void saveCurrentSearch() {
        // A full or unknown storage state shows its own dialog, and no name is asked for.
        StorageState state = Consumer.getCurrent(this).getSearchStorageState(this);
        if (state != StorageState.NotFull) {
            CREAUtils.showSavedSearchesFullDialog(this, state);
            return;
        }
        // autoDismiss is off, so a rejected name keeps the dialog open with its error; only a
        // passing name or the negative button closes it.
        new MaterialDialog.Builder(this)
                .title(CREAUtils.getStringByResourceID(this, "2132"))
                .input(getString(R.string.search_listings_save_hint), "", false, new MaterialDialog.InputCallback() {
                    // The text is read from the field when the positive button is pressed, not
                    // here.
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                })
                .autoDismiss(false)
                .positiveText(CREAUtils.getStringByResourceID(this, "2132"))
                .negativeText(CREAUtils.getStringByResourceID(this, "103"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (saveSearchNamed(dialog.getInputEditText())) {
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns false, leaving the dialog open, when the name fails validation or matches a saved
     * search. It returns true once the name passes, and the toast and analytics event appear only
     * when saveSearch reports success.
     */
    private boolean saveSearchNamed(EditText nameField) {
        ValidationHelper.SearchNameValidator validator = new ValidationHelper.SearchNameValidator();
        if (!validator.validate(nameField)) {
            validator.onValidationFailure(nameField);
            return false;
        }
        String name = nameField.getText().toString().trim();
        Consumer consumer = Consumer.getCurrent(this);
        // Names are compared after trimming, so " Home " clashes with "Home".
        if (consumer.hasSearchWithName(name)) {
            nameField.setError(getString(R.string.search_listings_name_taken));
            return false;
        }
        Search search = new Search();
        search.searchName = name;
        // The new search is given the current filter and area through its own setters.
        search.searchFilter.setSearchFilter(currentSearch.searchFilter);
        search.locationParameters.setLocationParameters(currentSearch.locationParameters);
        if (consumer.saveSearch(this, search)) {
            CREAAnalytics.getInstance(this).event("Search Saved", "navigation", "click", "search saved");
            Toast.makeText(this, CREAUtils.getStringByResourceID(this, "4227"), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    // ------------------------------------------------------------------------- menu and events

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_listings, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item names the view it switches to: "map" in list view, "list" otherwise.
        menu.findItem(R.id.action_search_listings_view).setTitle(viewMode == 1
                ? R.string.search_listings_menu_map : R.string.search_listings_menu_list);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The filter item opens the filter panel or, when it is open, closes it.
        if (id == R.id.action_search_listings_filter) {
            showFilters(filterPanel.getVisibility() != View.VISIBLE);
            return true;
        } else if (id == R.id.action_search_listings_view) {
            // From the list it goes back to the map view that was last used.
            if (viewMode == 1) {
                viewMode = 0;
                updateViews();
            } else {
                onPropertyListToggleClick();
            }
            return true;
        } else if (id == R.id.action_search_listings_save) {
            saveCurrentSearch();
            return true;
        } else if (id == android.R.id.home && !comesFromNavigation) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the suggestions, then the filters, then the pin panel, then the list
        // view, and only then leaves the screen.
        if (suggestionsContainer.getVisibility() == View.VISIBLE) {
            showSuggestions(false);
        } else if (filterPanel.getVisibility() == View.VISIBLE) {
            showFilters(false);
        } else if (temporaryResults != null) {
            onListingListClose();
        } else if (viewMode == 1) {
            viewMode = 0;
            updateViews();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A switch between residential and commercial starts over with that mode's default filter in
     * the same area.
     */
    @Override
    public void onEvent(CreaEvent event) {
        // The superclass still sees every event; only a change of the residential flag is handled
        // here.
        super.onEvent(event);
        if (event instanceof CREAPreference.PrefUpdatedEvent
                && "app_mode_residential".equals(((CREAPreference.PrefUpdatedEvent) event).getData())) {
            CREAPreference.MODE mode = CREAPreference.getInstance(this).getMode();
            // The same mode is ignored, so saving the flag again does not reset the filter.
            if (mode != currentMode) {
                currentMode = mode;
                currentSearch.searchFilter = defaultFilter();
                // The quick filters are rebuilt because their first item depends on the mode, and
                // then the new filter is searched in the current area.
                initQuickFilters();
                restartSearch();
            }
        }
    }
}
