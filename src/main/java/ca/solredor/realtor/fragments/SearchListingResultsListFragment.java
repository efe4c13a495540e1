/*
 * Shows property listings in a RecyclerView under residential and commercial tabs, with a sort
 * control, a count header, a sliding loading banner, and a ViewFlipper that switches between the
 * list, an empty screen and a too-many-results screen. The host activity pushes results in through
 * the ListingResultInterface callbacks, and this fragment asks it for further pages through
 * ListingNewPageRequest when the list is scrolled to its end. Each incoming list is copied into
 * listingList, the list the adapter was built on, then sorted on a posted Handler task and
 * reported back through ListingListListener. Argument flags switch between normal search,
 * favourites, recently viewed and saved-search behaviour, which sets the adapter mode, the sort
 * labels and the analytics event names. onAttach must run before the sort and click paths, because
 * they call the activity-backed listeners it casts.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.Database.ListingDatabaseUtils;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.ListedPropertiesActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.adapters.TabResComAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.interfaces.ListingListListener;
import ca.solredor.realtor.interfaces.ListingNewPageRequest;
import ca.solredor.realtor.interfaces.ListingResultInterface;
import ca.solredor.realtor.utils.AnimUtils;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.DialogPropertyDetailsNotes;
import ca.solredor.realtor.utils.NoteChangeListener;
import ca.solredor.realtor.utils.comparators.ListingDateViewedComparator;
import ca.solredor.realtor.utils.comparators.ListingDistanceComparator;
import ca.solredor.realtor.utils.comparators.ListingPriceComparator;
import ca.solredor.realtor.utils.comparators.ListingTombstoneComparator;
import ca.solredor.realtor.views.CREAResourceTextView;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.location.LocationManager;
import com.lanneto.joomo.parser.JsonParser;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fragment that the host activity drives through ListingResultInterface: it reports loading,
 * completed, sorted, too-many and empty results, and the fragment updates the list, header and
 * flipper to match.
 */
public class SearchListingResultsListFragment extends BaseFragment implements ListingResultInterface {

    /**
     * Log tag, used when sortListing posts its sort task.
     */
    private static String TAG = SearchListingResultsListFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the value later applied as the top margin of
     * resultsHeader and loadingMessage.
     */
    private static final String ARG_PADDING = "padding";

    /**
     * Top margin in pixels that setMargins applies to the results header and the loading message
     * once each is first laid out; stays 0 when no arguments were given.
     */
    private int Padding = 0;
    /**
     * When true, the count-and-sort header stays hidden and checkIfEmpty never shows it; set from
     * the "extra_realtor_properties_mode" argument in initView or by hideResultsSortBar.
     */
    private boolean mHideResultsSortBar;
    /**
     * Read only in initView, so showLoadingAtBegining has to be called before the view is created
     * for the loading banner to show straight away.
     */
    private boolean mShowLoadingAtBegining;
    /**
     * The full list this fragment was given, read from BigDataHelper; tab changes refilter it, and
     * in favourites mode it is sorted too and the shown list is rebuilt from it.
     */
    private List<Listing> CurrentResults = new ArrayList<>();

    /**
     * Replaced by a fresh list in initView just before the adapter is built; after that it is only
     * cleared and refilled, so the adapter and this field keep pointing at the same object.
     */
    private List<Listing> listingList = new ArrayList<>();

    private RecyclerView mListingRecyclerView;
    /**
     * The swipe manager's wrapper around mListingsAdapter; this is what the RecyclerView holds, so
     * the item counts read in updateList and checkIfEmpty come from it.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Keeps the touch guard and swipe managers from being attached to the RecyclerView twice;
     * onDestroyView resets it so the next view attaches them again.
     */
    private boolean mRecyclerAttached;


    private SmoothProgressBar mProgressBar;
    private RelativeLayout resultsHeader;
    private ImageView mInfoIcon;
    private RelativeLayout loadingHeader;

    private CREAResourceTextView loadingMessage;

    private ListingAdapter.ListingClickListener mPropertyClickListener;
    private ListingListListener mSortListener;
    private ListingAdapter mListingsAdapter;
    private ListingNewPageRequest mListingNewPageRequestCallBack;


    /**
     * While true, checkIfEmpty leaves the flipper on its current screen and a tap on the loading
     * header does not open the no-results dialog.
     */
    private boolean mIsLoading;
    private boolean mIsTooManyResults;

    private TextView sortOption;
    /**
     * Current sort code from CreaConstants; onResultsCompleteSorted compares it with the sort type
     * of an incoming list to decide whether that list is already in the wanted order.
     */
    private int mSortDone = CreaConstants.LISTING_SORT_PRICE_ASC;

    /**
     * Sort labels for the dialog and the header text; the array is picked by mode in onCreateView
     * and its keys are replaced in place by their looked-up text.
     */
    private String[] mSortTexts;
    /**
     * Row of mSortTexts that the header label shows and the sort dialog preselects.
     */
    private int mSortOptionSelected = 0;

    /**
     * Child indexes of the flipper, used by checkIfEmpty and the favourite removal paths; they
     * must match the order of the flipper's children in the layout.
     */
    private int SCREEN_CONTENT = 0;
    private int SCREEN_EMPTY = 1;
    private int SCREEN_TOO_MANY = 2;
    /**
     * Size of the last list delivered to the fragment, -1 before any arrives and 0 after
     * onNoResults; updateList compares it with the total to decide whether to show the paging
     * spinner.
     */
    private int resultsSize = -1;

    private TextView propertyCount;
    private ViewFlipper flipperView;
    private Button searchRealtorButton;

    private List<Listing> DistanceSortedListing = new ArrayList<>();

    private boolean myStuffMode = false;
    private boolean myFavouriteMode = false;
    private boolean myRecentlyViewedMode = false;
    private boolean mySavedSearchMode = false;

    /**
     * Total records of the current search, from the server's paging data or else the list size;
     * above 1000 checkIfEmpty shows the too-many screen, and it is the denominator of the count
     * text.
     */
    private int totalRecordsOfCurrentSearch = 0;
    /**
     * Parameters reused by findDeadListings; their current page is moved forward as each page of
     * that check comes back.
     */
    private ListingSearchRequest.ListingSearchParameters listingSearchParameters;
    /**
     * Collects listings from every page returned during findDeadListings, so the last page can be
     * compared against all of them.
     */
    private List<Listing> deadListingSearchResults = new ArrayList<>();


    private View closeBtn;
    private View dragBarLayout;
    private ImageView dragBarIcon;

    private ViewPager vp;
    private SlidingTabLayout homeTab;

    /**
     * Kept in a field so onDestroyView can unregister the same observer from the adapter.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;

    /**
     * Saved when a sync event reports code 0, if it has been set.
     */
    private Consumer consumer;
    /**
     * The list that findDeadListings marks and, when any entry is dead, shows and deletes from the
     * database.
     */
    private List<Listing> tmpList;
    private int currentItem = -1;

    /**
     * States of the drag bar: GONE hides it, and the other three show it with a different handle
     * icon.
     */
    public enum DRAG_BAR_STATE {
        GONE, DRAG_UP, DRAG_DOWN, FULL
    }

    /**
     * The listings are not placed in the Bundle; they go into the BigDataHelper singleton and
     * onCreateView reads them back from there, so a later newInstance call replaces the list that
     * any fragment not yet showing its view will read.
     */
    public static SearchListingResultsListFragment newInstance(int padding, List<Listing> CurrentResults) {
        SearchListingResultsListFragment fragment = new SearchListingResultsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PADDING, padding);
        BigDataHelper.getInstance().setCurrentListings(CurrentResults);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework uses when it recreates the fragment;
     * arguments come from newInstance instead.
     */
    public SearchListingResultsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the mode flags: "my_stuff_mode" together with "favourite_mode" selects favourites,
        // "my_stuff_mode" alone selects the recent list, and the other two flags mostly pick
        // analytics labels and the empty-screen button.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Padding = getArguments().getInt(ARG_PADDING, 0);
            myStuffMode = getArguments().getBoolean("my_stuff_mode", false);
            myFavouriteMode = getArguments().getBoolean("favourite_mode", false);
            myRecentlyViewedMode = getArguments().getBoolean("extra_recently_viewed_mode", false);
            mySavedSearchMode = getArguments().getBoolean("extra_saved_search_mode", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view in a fixed order: read the sort argument, load CurrentResults, find
        // views and wire listeners, then pick and translate the sort labels. The sort posted from
        // initView reads mSortTexts only when its task runs, after this method has returned on the
        // same looper, which is why the labels can be set after initView.
        View view = null;

        view = inflater.inflate(R.layout.fragment_search_listing_results_list_with_tab, container, false);

        // An explicit sort code in the arguments replaces the default of 0. It must be a sort
        // code that maps to a row of mSortTexts, because the label below is chosen from it.
        if (getArguments().get("realtors_sort_type") != null)
            mSortDone = (int) getArguments().get("realtors_sort_type");


        if (getArguments() != null) {
            // The listing list always comes from the BigDataHelper singleton, never from the
            // Bundle.
            CurrentResults = BigDataHelper.getInstance().getCurrentListings();
            // On a second view creation listingList still holds the previous view's contents, and
            // in favourites mode those take precedence over the singleton's list.
            if (myStuffMode && myFavouriteMode && listingList.size() > 0) {
                CurrentResults = listingList;
            }
        }


        // initView has to come first: it finds sortOption, closeBtn and the drag bar views that
        // initListeners and setDragBarState use.
        initView(view);
        initListeners(view);

        // All three branches hide the drag bar and show the sort control; only the label array
        // differs, and its row order must match the dialog callbacks in initListeners.
        if (myStuffMode && myFavouriteMode) {
            mSortTexts = getResources().getStringArray(R.array.favourite_listings_sort_options);
            setDragBarState(DRAG_BAR_STATE.GONE);
            sortOption.setVisibility(View.VISIBLE);
        } else if (myStuffMode) {
            mSortTexts = getResources().getStringArray(R.array.recent_listings_sort_options);
            setDragBarState(DRAG_BAR_STATE.GONE);
            sortOption.setVisibility(View.VISIBLE);
        } else {
            mSortTexts = getResources().getStringArray(R.array.listings_sort_options);
            setDragBarState(DRAG_BAR_STATE.GONE);
            sortOption.setVisibility(View.VISIBLE);
        }

        // Each entry is a resource key; it is looked up and written back in place, with the key
        // itself as the fallback text.
        int i = 0;
        for (String string : mSortTexts) {
            mSortTexts[i++] = CREAUtils.getStringByResourceID(getActivity(), string, string);
        }
        // The my-stuff label arrays put date first, so date maps to row 0 and any other code moves
        // down one row. With the codes listed above sortListing (price ascending 0, descending 1,
        // date 3), price ascending gives row 1 and descending row 2, matching the favourites
        // dialog rows. Distance and normal mode use the code as the row directly.
        if (myStuffMode && mSortDone != CreaConstants.LISTING_SORT_DISTANCE)
            mSortOptionSelected = mSortDone == CreaConstants.LISTING_SORT_DATE ? 0 : mSortDone + 1;
        else
            mSortOptionSelected = mSortDone;
        // Header label is a looked-up prefix, ": ", then the selected sort text.
        sortOption.setText(CREAUtils.getStringByResourceID(getActivity(), "1093") + ": " + mSortTexts[mSortOptionSelected]);


        return view;
    }

    /**
     * Needs initView to have run, since dragBarLayout and dragBarIcon are found near its end.
     */
    public void setDragBarState(DRAG_BAR_STATE state) {
        switch (state) {
            case GONE:
                dragBarLayout.setVisibility(View.GONE);
                break;
            case DRAG_UP:
                dragBarLayout.setVisibility(View.VISIBLE);
                dragBarIcon.setImageResource(R.drawable.arrow_grey_top);
                break;
            case DRAG_DOWN:
                dragBarLayout.setVisibility(View.VISIBLE);
                dragBarIcon.setImageResource(R.drawable.arrow_grey_bottom);
                break;
            case FULL:
                dragBarLayout.setVisibility(View.VISIBLE);
                dragBarIcon.setImageResource(R.drawable.ic_pulldown_handle);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (myStuffMode) {
            listingList.size();
        }
    }

    private void initView(View view) {
        // Sets up the residential and commercial tabs, then the list, header, loading banner,
        // flipper and empty screen; the initial results are delivered in the middle of this,
        // before the flipper exists.
        vp = (ViewPager) view.findViewById(R.id.home_vp);
        TabResComAdapter mCategoryChannel = new TabResComAdapter(getActivity(), getChildFragmentManager());

        vp.setAdapter(mCategoryChannel);
        homeTab = (SlidingTabLayout) view.findViewById(R.id.home_tab);
        homeTab.setDistributeEvenly(true);
        homeTab.setViewPager(vp);

        // Opens on page 0 when the stored mode is residential and on page 1 otherwise.
        vp.setCurrentItem(CREAPreference.getInstance(getActivity()).getMode() == CREAPreference.MODE.RESIDENTIAL ? 0 : 1);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than the one equal to MODE.RESIDENTIAL's value is treated as
                // commercial, so the page order and the MODE values must agree.
                ca.solredor.realtor.utils.CREAPreference.MODE mode = (position == ca.solredor.realtor.utils.CREAPreference.MODE.RESIDENTIAL
                        .getValue() ? ca.solredor.realtor.utils.CREAPreference.MODE.RESIDENTIAL
                        : ca.solredor.realtor.utils.CREAPreference.MODE.COMMERCIAL);
                // Stores the chosen mode for the rest of the app before the list is refiltered.
                ca.solredor.realtor.utils.CREAPreference.getInstance(getActivity()).setMode(mode);

                // Filters the full CurrentResults rather than the list on screen, so going back to
                // a tab restores listings that the other tab hid; setListings then posts a sort.
                setListings(CREAUtils.filterForAppMode(SearchListingResultsListFragment.this.getContext(), CurrentResults));

                if (position == ca.solredor.realtor.utils.CREAPreference.MODE.RESIDENTIAL
                        .getValue()) {
                    // The favourites event is skipped when the recently viewed flag is also set,
                    // so that case falls through to the recently viewed label.
                    if (myFavouriteMode && !myRecentlyViewedMode) {
                        CREAAnalytics.getInstance(getActivity()).event("",
                                "navigation", "click", "My Favourites - Residential clicked");
                    } else if (mySavedSearchMode) {
                        CREAAnalytics.getInstance(getActivity()).event("",
                                "navigation", "click", "My Saved Searches - Residential clicked");
                    } else if (myRecentlyViewedMode) {
                        CREAAnalytics.getInstance(getActivity()).event("",
                                "navigation", "click", "Recently Viewed - Residential clicked");
                    }
                } else if (position == ca.solredor.realtor.utils.CREAPreference.MODE.COMMERCIAL
                        .getValue()) {
                    if (myFavouriteMode && !myRecentlyViewedMode) {
                        CREAAnalytics.getInstance(getActivity()).event("",
                                "navigation", "click", "My Favourites - Commercial clicked");
                    } else if (mySavedSearchMode) {
                        CREAAnalytics.getInstance(getActivity()).event("",
                                "navigation", "click", "My Saved Searches - Commercial clicked");
                    } else if (myRecentlyViewedMode) {
                        CREAAnalytics.getInstance(getActivity()).event("",
                                "navigation", "click", "Recently Viewed - Commercial clicked");
                    }

                }
            }
        });


        mListingRecyclerView = (RecyclerView) view.findViewById(R.id.results_list);
        // Small spinner shown while the next page loads; updateList shows it and the result
        // callbacks hide it.
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);

        // Layout choice depends on the device: a two-column grid in tablet portrait, a single
        // column otherwise. updateList casts either one to LinearLayoutManager, which works
        // because GridLayoutManager extends it.
        mListingRecyclerView.setHasFixedSize(true);
        if (CREAUtils.isTabletPortrait(getActivity()))
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        else
            mLayoutManager = new LinearLayoutManager(getActivity());
        // Makes the guard intercept vertical scrolling while a swipe animation is running.
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();

        mListingRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets this new list object, so setListings and setListingsWithoutSort change
        // its contents in place instead of swapping the reference.
        listingList = new ArrayList<>();
        // Adapter mode follows the same flag pair as onCreate: both flags give FAVOURITE, my stuff
        // alone gives RECENT, anything else NORMAL.
        if (myStuffMode && myFavouriteMode) {
            mListingsAdapter = new ListingAdapter(getActivity(), listingList, ListingAdapter.LISTING_MODE.FAVOURITE, new OnListingClickedListener());
        } else if (myStuffMode) {
            mListingsAdapter = new ListingAdapter(getActivity(), listingList, ListingAdapter.LISTING_MODE.RECENT, new OnListingClickedListener());
        } else {
            mListingsAdapter = new ListingAdapter(getActivity(), listingList, ListingAdapter.LISTING_MODE.NORMAL, new OnListingClickedListener());
        }
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        //Swipe events
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
        // When the adapter reports a removed listing, the whole current list goes to the activity
        // and the count text is rebuilt; without a sort listener neither happens.
        mListingsAdapter.setEventListener(new ListingAdapter.EventListener() {
            @Override
            public void OnListingRemoved() {
                if (SearchListingResultsListFragment.this.mSortListener != null) {
                    SearchListingResultsListFragment.this.mSortListener.OnListingRemoved((ArrayList<Listing>) listingList);
                    propertyCount.setText(buildPropertyCountText());
                }
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {

            }
        });

        // The RecyclerView is given this wrapper, while observers and data changes go to the inner
        // mListingsAdapter.
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mListingsAdapter);   // wrap for swiping


        // Re-runs checkIfEmpty on every change, insert or removal, so the flipper screen and
        // header follow the adapter's contents.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                checkIfEmpty();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkIfEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkIfEmpty();
            }
        };

        // Registered on the inner adapter; onDestroyView unregisters it through the field.
        mListingsAdapter.registerAdapterDataObserver(adapterDataObserver);

        mListingRecyclerView.setAdapter(mWrappedAdapter);
        // Attaches the guard and swipe managers only once for each view; the touch guard is
        // attached before the swipe manager.
        if (!mRecyclerAttached) {
            mRecyclerViewTouchActionGuardManager.attachRecyclerView(mListingRecyclerView);
            mRecyclerViewSwipeManager.attachRecyclerView(mListingRecyclerView);
            mRecyclerAttached = true;
        }


        propertyCount = (TextView) view.findViewById(R.id.property_count);

        this.resultsHeader = (RelativeLayout) view.findViewById(R.id.results_header);
        // Hosts that list one realtor's properties pass this flag to hide the count-and-sort
        // header; this read assumes arguments are present.
        mHideResultsSortBar = getArguments().getBoolean("extra_realtor_properties_mode");
        if (mHideResultsSortBar)
            resultsHeader.setVisibility(View.GONE);
        // The top margin is applied after the first layout pass, and the listener removes itself
        // so it runs just once.
        ViewTreeObserver viewTreeObserver = resultsHeader.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CREAUtils.removeOnGlobalLayoutListener(resultsHeader, this);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resultsHeader.getLayoutParams();
                    layoutParams.setMargins(0, Padding, 0, 0);
                    resultsHeader.setLayoutParams(layoutParams);
                }
            });
        }

        sortOption = (TextView) view.findViewById(R.id.list_sort);


        //LOADING the header
        loadingHeader = (RelativeLayout) view.findViewById(R.id.loading_header);

        mInfoIcon = (ImageView) view.findViewById(R.id.loading_info_icon);
        mProgressBar = (SmoothProgressBar) view.findViewById(R.id.progress_bar);
        loadingMessage = (CREAResourceTextView) view.findViewById(R.id.loading_message);

        // Delivers any preloaded results before the flipper is found, so the checkIfEmpty calls
        // inside return early for now. Lists with tombstones go through onResultsComplete, which
        // sorts locally; other lists go through onResultsCompleteSorted with mSortDone as the sort
        // type, which shows them in the order given.
        if (CurrentResults != null && !CurrentResults.isEmpty()) {
            if (CREAUtils.listHasTombstones(CurrentResults)) {
                onResultsComplete(null, CurrentResults, CurrentResults.size());
            } else {
                onResultsCompleteSorted(null, CurrentResults, mSortDone, CurrentResults.size());
            }
        }

        // Shows the loading banner right away when showLoadingAtBegining was called before the
        // view was created.
        if (mShowLoadingAtBegining)
            onLoadingNewResults();
        // Same self-removing pattern as the header, but the loading message keeps its left margin
        // and only gets the top padding.
        ViewTreeObserver viewTreeObserverLoading = loadingMessage.getViewTreeObserver();

        if (viewTreeObserverLoading.isAlive()) {
            viewTreeObserverLoading.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CREAUtils.removeOnGlobalLayoutListener(loadingMessage, this);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingMessage.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, Padding, 0, 0);
                    loadingMessage.setLayoutParams(layoutParams);
                }
            });
        }
        // Sets the flipper
        flipperView = (ViewFlipper) view.findViewById(R.id.browse_listing_flipper);


        // MY STUFF
        if (myStuffMode && myFavouriteMode) {
            TextView emptyTitle = (TextView) view.findViewById(R.id.browse_realtors_empty_title);
            emptyTitle.setText(CREAUtils.getStringByResourceID(getActivity(), "2221", R.string.favourite_properties_my_stuff_empty_title));

            TextView emptySubTitle = (TextView) view.findViewById(R.id.browse_realtors_empty_subtitle);
            emptySubTitle.setText(CREAUtils.getStringByResourceID(getActivity(), "2222", R.string.favourite_properties_my_stuff_empty_subtitle));

        } else if (myStuffMode) {
            TextView emptyTitle = (TextView) view.findViewById(R.id.browse_realtors_empty_title);
            emptyTitle.setText(CREAUtils.getStringByResourceID(getActivity(), "2161", R.string.recent_properties_my_stuff_empty_title));

            TextView emptySubTitle = (TextView) view.findViewById(R.id.browse_realtors_empty_subtitle);
            emptySubTitle.setText(CREAUtils.getStringByResourceID(getActivity(), "2162", R.string.recent_properties_my_stuff_empty_subtitle));

        }

        // EMPTY VIEW
        searchRealtorButton = (Button) view.findViewById(R.id.empty_search_button);
        // The flipper exists now, so this check can pick the empty or content screen for my-stuff
        // lists.
        if (myStuffMode) {
            checkIfEmpty();
        }
        // The start-a-search button is hidden on the recently viewed empty screen.
        if (myRecentlyViewedMode) {
            searchRealtorButton.setVisibility(View.GONE);
        }

        // Copies CurrentResults into the adapter's list and posts a sort, whether or not results
        // were delivered above.
        setListings(CurrentResults);

        // The close button and drag bar are found last, which is why setDragBarState may only be
        // called once initView has returned.
        closeBtn = view.findViewById(R.id.exit_btn);
        dragBarLayout = view.findViewById(R.id.exit_btn_layout);
        dragBarIcon = (ImageView) view.findViewById(R.id.drag_bar_icon);

        // Tablet landscape never shows the drag bar.
        if (CREAUtils.isTabletLandscape(getActivity())) {
            setDragBarState(SearchListingResultsListFragment.DRAG_BAR_STATE.GONE);
        }
    }

    /**
     * Builds the header count. Outside favourites it is shown/total, so 20 shown of 120 gives
     * "20/120" plus the plural suffix. In favourites it is stored favourites over the guest or
     * signed-in limit. A count of 0 gives one looked-up text with no numbers, and 1 uses the
     * singular suffix.
     */
    private String buildPropertyCountText() {
        int currentListingCount = 0;
        String totalRecords = "";
        Consumer consumer1 = Consumer.getCurrent(getContext());


        if (!myFavouriteMode) {
            currentListingCount = this.listingList.size();
            totalRecords = String.valueOf(this.totalRecordsOfCurrentSearch);
        } else {
            currentListingCount = consumer1.user.Favourites.size();
            totalRecords = String.valueOf(Consumer.getCurrent(getActivity()).isGuest() ? CreaConstants.favorateLimitNotLogin : CreaConstants.favorateLimitLogin);
        }

        if (currentListingCount == 0) {
            return CREAUtils.getStringByResourceID(getActivity(), "1871");
        } else if (currentListingCount == 1) {
            return "1/" + totalRecords + " " + CREAUtils.getStringByResourceID(getActivity(), "642");
        } else {
            return currentListingCount + "/" + totalRecords + " " + CREAUtils.getStringByResourceID(getActivity(), "643");
        }
    }


    /**
     * Wires the sort dialog, the my-stuff empty-state observer, the empty-screen search button,
     * end-of-list paging, the no-results banner tap and the close button.
     */
    private void initListeners(View view) {
        sortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-choice dialog over mSortTexts; the row preselected in the builder is
                // replaced by setSelectedIndex once the dialog is shown.
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(CREAUtils.getStringByResourceID(getActivity(), "2381", R.string.search_realtors_results_sort_title))
                        .positiveColorRes(R.color.blueBtnColor)
                        .negativeColor(Color.GRAY)
                        .itemColor(Color.GRAY)
                        .positiveText(CREAUtils.getStringByResourceID(getActivity(), "2336", R.string.dialog_apply))
                        .negativeText(CREAUtils.getStringByResourceID(getActivity(), "103", R.string.dialog_cancel)
                        );

                if (myStuffMode && myFavouriteMode) {
                    builder.items(mSortTexts)
                            .itemsCallbackSingleChoice(1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {


                                    // Favourites rows map 0 to date, 1 to price ascending and 2 to
                                    // price descending, the same order onCreateView assumes. The
                                    // sort is then applied locally, since favourites are not paged
                                    // from the server.
                                    switch (which) {
                                        case 0:
                                            //Date Favorited
                                            mSortDone = CreaConstants.LISTING_SORT_DATE;
                                            if (!myRecentlyViewedMode)
                                                CREAAnalytics.getInstance(getActivity()).event(
                                                        "My favourite", "navigation", "click",
                                                        "Favourites sort by - Date Created");
                                            else
                                                CREAAnalytics.getInstance(getActivity()).event(
                                                        "My recently viewed", "navigation", "click",
                                                        "Favourites sort by - Date Created");
                                            break;
                                        case 1:
                                            mSortDone = CreaConstants.LISTING_SORT_PRICE_ASC;
                                            if (!myRecentlyViewedMode)
                                                CREAAnalytics.getInstance(getActivity()).event(
                                                        "My favourite", "navigation", "click",
                                                        "Favourites sort by - Price Low to High");
                                            else
                                                CREAAnalytics.getInstance(getActivity()).event(
                                                        "My recently viewed", "navigation", "click",
                                                        "Favourites sort by - Price Low to High");
                                            break;
                                        case 2:
                                            //highest price
                                            mSortDone = CreaConstants.LISTING_SORT_PRICE_DESC;
                                            if (!myRecentlyViewedMode)
                                                CREAAnalytics.getInstance(getActivity()).event(
                                                        "My favourite", "navigation", "click",
                                                        "Favourites sort by - Price High to Low");
                                            else
                                                CREAAnalytics.getInstance(getActivity()).event(
                                                        "My recently viewed", "navigation", "click",
                                                        "Favourites sort by - Price High to Low");
                                            break;
                                    }

                                    mSortOptionSelected = which;
                                    sortListing();
                                    return true;
                                }
                            });

                } else if (myStuffMode) {
                    builder.items(mSortTexts)
                            .itemsCallbackSingleChoice(1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {


                                    // Recent-list rows use the same mapping as favourites;
                                    // sortListing records the analytics for this mode.
                                    switch (which) {
                                        case 0:
                                            mSortDone = CreaConstants.LISTING_SORT_DATE;
                                            break;
                                        case 1:
                                            mSortDone = CreaConstants.LISTING_SORT_PRICE_ASC;
                                            break;
                                        case 2:
                                            mSortDone = CreaConstants.LISTING_SORT_PRICE_DESC;
                                            break;


                                    }

                                    mSortOptionSelected = which;
                                    sortListing();
                                    return true;
                                }
                            });

                } else {

                    builder.items(mSortTexts)
                            .itemsCallbackSingleChoice(1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {


                                    // Normal search rows map 0 to price ascending, 1 to price
                                    // descending and 2 to distance, so here the row equals the
                                    // sort code.
                                    switch (which) {
                                        case 0:
                                            //lowest price
                                            mSortDone = CreaConstants.LISTING_SORT_PRICE_ASC;
                                            break;
                                        case 1:
                                            //highest price
                                            mSortDone = CreaConstants.LISTING_SORT_PRICE_DESC;
                                            break;
                                        case 2:
                                            //Distance
                                            mSortDone = CreaConstants.LISTING_SORT_DISTANCE;
                                            break;
                                    }
                                    mSortOptionSelected = which;
                                    // Asks the activity for a new first page carrying the two
                                    // string codes paired with the chosen sort. When it reports a
                                    // request was made, the reordered page arrives later through
                                    // onResultsCompleteSorted; otherwise the current list is
                                    // sorted locally. The callback is only set for the two host
                                    // activities accepted in onAttach.
                                    boolean isReqDone = false;
                                    // Request the first page with the new sort; sort locally if no request was made
                                    if (mSortDone == CreaConstants.LISTING_SORT_PRICE_ASC) {
                                        isReqDone = mListingNewPageRequestCallBack.RequestFirstPage("2", "A");
                                    } else if (mSortDone == CreaConstants.LISTING_SORT_PRICE_DESC) {
                                        isReqDone = mListingNewPageRequestCallBack.RequestFirstPage("2", "D");
                                    } else if (mSortDone == CreaConstants.LISTING_SORT_DISTANCE) {
                                        isReqDone = mListingNewPageRequestCallBack.RequestFirstPage("22", "A");
                                    }

                                    if (!isReqDone) {
                                        sortListing();
                                    }
                                    return true;

                                }
                            });
                }

                // Shows the current sort as the selected row.
                MaterialDialog dialog = builder.show();
                dialog.setSelectedIndex(mSortOptionSelected);
            }
        });

        // A second observer for my-stuff lists that also reacts to changed ranges, so the empty
        // screen follows removals made by the adapter.
        if (myStuffMode) {
            mListingsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    checkIfEmpty();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    checkIfEmpty();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    checkIfEmpty();
                }
            });
        }

        // Opens a fresh search from the empty screen, passing the last known location when there
        // is one, then records an event named after the mode and list type.
        if (searchRealtorButton != null) {
            searchRealtorButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * Called when a view has been clicked.
                 *
                 * @param v The view that was clicked.
                 */
                @Override
                public void onClick(View v) {
                    Location location = LocationManager.getInstance(SearchListingResultsListFragment.this.getContext()).requestLastLocation();
                    Intent searchIntent = new Intent(getActivity(), SearchListingsActivity.class);
                    if (location != null) {
                        searchIntent.putExtra("latitude", location.getLatitude());
                        searchIntent.putExtra("longitude", location.getLongitude());
                    }

                    searchIntent.putExtra("search_mode", "DEFAULT");
                    searchIntent.putExtra("NOT_NEAR_ME", false);

                    startActivity(searchIntent);

                    if (CREAPreference.getInstance(getActivity()).getMode() == ca.solredor.realtor.utils.CREAPreference.MODE.RESIDENTIAL) {
                        if (myFavouriteMode && !myRecentlyViewedMode) {
                            CREAAnalytics.getInstance(getActivity()).event("",
                                    "navigation", "click", "My Favourites - Find Listings (Residential)");
                        } else if (mySavedSearchMode) {
                            CREAAnalytics.getInstance(getActivity()).event("",
                                    "navigation", "click", "My Saved Searches - Start a New Search (Residential)");
                        } else if (myRecentlyViewedMode) {
                            CREAAnalytics.getInstance(getActivity()).event("",
                                    "navigation", "click", "Recently Viewed - Find Listings (Residential)");
                        }
                    } else if (CREAPreference.getInstance(getActivity()).getMode() == ca.solredor.realtor.utils.CREAPreference.MODE.COMMERCIAL) {
                        if (myFavouriteMode && !myRecentlyViewedMode) {
                            CREAAnalytics.getInstance(getActivity()).event("",
                                    "navigation", "click", "My Favourites - Find Listings (Commercial)");
                        } else if (mySavedSearchMode) {
                            CREAAnalytics.getInstance(getActivity()).event("",
                                    "navigation", "click", "My Saved Searches - Start a New Search (Commercial)");
                        } else if (myRecentlyViewedMode) {
                            CREAAnalytics.getInstance(getActivity()).event("",
                                    "navigation", "click", "Recently Viewed - Find Listings (Commercial)");
                        }
                    }
                }
            });

        }
        // Every scroll step checks whether the last row is fully visible, which is what triggers
        // paging.
        mListingRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateList();

            }
        });

        // A tap on the banner opens the no-results dialog only after a completed search returned
        // no listings; while loading it does nothing.
        loadingHeader.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // display no result dialog if result size is 0
                if (resultsSize == 0 && !mIsLoading) {
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .customView(R.layout.dialog_properties_no_results, false)
                            .positiveText(CREAUtils.getStringByResourceID(getActivity(), "1202", R.string.ok)).build();
                    dialog.show();
                }
            }
        });

        // The close button only notifies the host through the registered close listener.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyListingListFragmentCloseListener();
            }
        });
    }

    /**
     * Safe to call after onDestroyView, which sets the RecyclerView to null.
     */
    public void scrollToTop() {
        if (mListingRecyclerView != null)
            mListingRecyclerView.scrollToPosition(0);
    }

    /**
     * Requests the next page when the last adapter item is fully visible, outside favourites mode.
     * For example, with 20 items loaded the position is 19, which equals the count minus 1, so a
     * request goes out, with the spinner shown only if 20 is less than the total. Position -1
     * means no row is fully visible and nothing happens. The request is sent even once every
     * record is loaded; only the spinner depends on the count.
     */
    public void updateList() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mListingRecyclerView.getLayoutManager();
        int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        if (!myFavouriteMode && lastCompletelyVisibleItem != -1 && lastCompletelyVisibleItem == (mListingRecyclerView.getAdapter().getItemCount() - 1)) {
            if (resultsSize < totalRecordsOfCurrentSearch) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            //load more item
            mListingNewPageRequestCallBack.RequestNextPage();
        }
    }

    private ProgressBar loadingProgressBar;

    /**
     * Does nothing when no close listener has been set.
     */
    private void notifyListingListFragmentCloseListener() {
        if (closeListener != null) {
            closeListener.onListingListClose();
        }
    }

    /**
     * Lets the host learn that the list's close button was tapped.
     */
    public interface ListingListFragmentCloseListener {
        void onListingListClose();
    }

    private ListingListFragmentCloseListener closeListener;

    public void setListingListFragmentCloseListener(ListingListFragmentCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Chooses the flipper screen. A total above 1000 always shows the too-many screen, for example
     * 1500 records even with 20 loaded. Otherwise, when not loading, an empty adapter shows the
     * empty screen and hides the header, and a non-empty one shows the content. For normal
     * searches off tablet landscape, an empty list also slides the loading banner down, even while
     * loading. Returns early before the flipper or adapter exist.
     */
    void checkIfEmpty() {
        if (flipperView != null && mListingRecyclerView.getAdapter() != null) {
            if (totalRecordsOfCurrentSearch > 1000) {
                flipperView.setDisplayedChild(this.SCREEN_TOO_MANY);
                resultsHeader.setVisibility(View.VISIBLE);
            } else {
                boolean isEmpty = mListingRecyclerView.getAdapter().getItemCount() == 0;
                if (!mIsLoading) {
                    if (isEmpty) {
                        flipperView.setDisplayedChild(this.SCREEN_EMPTY);
                        resultsHeader.setVisibility(View.GONE);
                    } else {
                        flipperView.setDisplayedChild(this.SCREEN_CONTENT);
                        if (!mHideResultsSortBar)
                            resultsHeader.setVisibility(View.VISIBLE);
                    }
                }
                if (isEmpty && !myFavouriteMode && !myStuffMode && !mHideResultsSortBar && !CREAUtils.isTabletLandscape(getActivity())) {
                    AnimUtils.slideViewDown(getActivity(), loadingHeader, null);
                }

            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the swipe and touch guard managers, unregisters the observer while the adapter
        // is still referenced, detaches the adapter from the RecyclerView and releases the wrapper
        // chain. mRecyclerAttached is reset so the next initView attaches the managers again.
        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }
        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        mListingsAdapter.unregisterAdapterDataObserver(adapterDataObserver);

        if (mListingRecyclerView != null) {
            mListingRecyclerView.setItemAnimator(null);
            mListingRecyclerView.setAdapter(null);
            mListingRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        mListingsAdapter = null;
        mLayoutManager = null;

        mRecyclerAttached = false;

        super.onDestroyView();
    }

    /**
     * Shows the banner with a message set by resource key, hiding the spinner and info icon.
     * Setting mIsLoading keeps checkIfEmpty from switching screens and stops banner taps from
     * opening the no-results dialog.
     */
    public void showLocationServicesBanner() {
        if (loadingHeader != null) {
            loadingMessage.setResourceId("2429");

            mProgressBar.setVisibility(View.GONE);
            mInfoIcon.setVisibility(View.GONE);
            mIsLoading = true;
            mIsTooManyResults = false;
        }
        AnimUtils.slideViewDown(getActivity(), loadingHeader, null);
    }

    @Override
    public void onLoadingNewResults() {

        mIsLoading = true;
        mIsTooManyResults = false;

        if (!CREAUtils.isTabletLandscape(getActivity())) {

            mInfoIcon.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            loadingMessage.setResourceId("1867");

            AnimUtils.slideViewDown(getActivity(), loadingHeader, null);
        }

    }

    @Override
    public void onResultsComplete(ListingSearchResponse response, List<Listing> listings, int listSize) {

        /* ==========================/
         * Data from Service
         * ==========================/*/
        if (response != null) {
            totalRecordsOfCurrentSearch = response.Paging != null ? response.Paging.TotalRecords : 0;
        } else {
            totalRecordsOfCurrentSearch = listings.size();
        }

        /* ==========================/
         * Fragment Attached to Activity
         * ==========================/*/
        if (isAdded()) {
            /* ==========================/
             * Sets listing data
             * ==========================/*/
            setListings(listings);


            /* ==========================/
             * Sets property count
             * ==========================/*/
            if (!mHideResultsSortBar) {
                propertyCount.setText(buildPropertyCountText());
                loadingHeader.setVisibility(View.GONE);
            }

            /* ==========================/
             * Sets visibility
             * ==========================/*/
            if (!CREAUtils.isTabletLandscape(getActivity()) && totalRecordsOfCurrentSearch != 0 && !myFavouriteMode && !mHideResultsSortBar) {
                // The banner slides up only when records exist, off tablet landscape and outside
                // favourites mode, with the total passed to the animation.
                AnimUtils.slideViewUp(getActivity(), loadingHeader, totalRecordsOfCurrentSearch);
            }


            resultsSize = listings.size();
            if (totalRecordsOfCurrentSearch <= 0) {
                loadingMessage.setText(CREAUtils.getStringByResourceID(getActivity(), "1871"));
                mInfoIcon.setVisibility(View.VISIBLE);
            }
        }


        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
        mIsLoading = false;
        if (loadingProgressBar != null)
            loadingProgressBar.setVisibility(View.GONE);
        checkIfEmpty();

    }

    @Override
    public void onResultsCompleteSorted(ListingSearchResponse response, List<Listing> listings, int sortType, int listSize) {

        /* ==========================/
         * Data from Service
         * ==========================/*/
        if (response != null) {
            totalRecordsOfCurrentSearch = response.Paging != null ? response.Paging.TotalRecords : 0;
            if (listings == null) {
                listings = response.Results;
            }
        } else {
            totalRecordsOfCurrentSearch = listings.size();
        }


        /* ==========================/
         * Filter List by sort type
         * ==========================/*/
        if (mSortDone == sortType) { // here we want to see if the list we want to sort remotelly is done otherwise we just sort the data set.
            /* ==========================/
             * Fragment Attached to Activity
             * ==========================/*/
            if (isAdded()) {

                /* ==========================/
                 * Sets listing data
                 * ==========================/*/
                setListingsWithoutSort(listings);


                /* ==========================/
                 * Sets property count
                 * ==========================/*/
                propertyCount.setText(buildPropertyCountText());


                /* ==========================/
                 * Updates visibility
                 * ==========================/*/
                if (!CREAUtils.isTabletLandscape(getActivity()) && totalRecordsOfCurrentSearch != 0 && !myFavouriteMode) {
                    AnimUtils.slideViewUp(getActivity(), loadingHeader, totalRecordsOfCurrentSearch);
                }

                resultsSize = listings.size();

                // Header is shown only when records exist and the sort bar is not hidden; it is
                // never hidden from here.
                if (totalRecordsOfCurrentSearch > 0 && resultsHeader != null && !mHideResultsSortBar)
                    resultsHeader.setVisibility(View.VISIBLE);

            }
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
            mIsLoading = false;
            if (loadingProgressBar != null)
                loadingProgressBar.setVisibility(View.GONE);
        }
        // we do normal sort because it's a local sort on the given data set.
        else {
            this.onResultsComplete(response, listings, totalRecordsOfCurrentSearch);
        }

        // The else branch has already checked once through onResultsComplete; checking again only
        // reapplies the same screen.
        checkIfEmpty();


    }

    @Override
    public void onTooManyResults(boolean showRefineMessage) {
        mInfoIcon.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        resultsHeader.setVisibility(View.GONE);

        mIsTooManyResults = true;
        mIsLoading = false;

        if (showRefineMessage) {
            loadingMessage.setText(CREAUtils.getStringByResourceID(getActivity(), "1436"));
        } else {
            loadingMessage.setText(CREAUtils.getStringByResourceID(getActivity(), "1192"));
        }

        listingList.clear();
        if (mListingsAdapter != null)
            mListingsAdapter.notifyDataSetChanged();
        if (loadingProgressBar != null)
            loadingProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void onNoResults(boolean listFilteredOut) {
        loadingMessage.setText(CREAUtils.getStringByResourceID(getActivity(), "1871"));
        mInfoIcon.setVisibility(View.VISIBLE);

        mProgressBar.setVisibility(View.GONE);
        resultsHeader.setVisibility(View.GONE);

        mIsLoading = false;

        resultsSize = 0;

        listingList.clear();
        if (mListingsAdapter != null)
            mListingsAdapter.notifyDataSetChanged();

        if (loadingProgressBar != null)
            loadingProgressBar.setVisibility(View.GONE);
    }


    /**
     * Copies into the adapter's list and posts a sort; the adapter is only notified when that
     * posted task runs, so until then it holds unsorted data it has not been told about.
     */
    private void setListings(List<Listing> listings) {
        listingList.clear();
        listingList.addAll(listings);
        sortListing();
    }

    /**
     * Copies the list in and notifies the adapter at once, without sorting, tombstone grouping or
     * a report to the sort listener.
     */
    private void setListingsWithoutSort(List<Listing> listings) {
        listingList.clear();
        listingList.addAll(listings);
        if (mListingsAdapter != null) {
            mListingsAdapter.notifyDataSetChanged();
        }
    }


    // sort type 0: price low to high; 1: price high to low; 2: distance; 3: date viewed
    private void sortListing() {

        // The sort runs in a task posted to the current thread's looper, so it reads mSortDone,
        // mSortOptionSelected and the lists as they are when the task runs, not when this method
        // was called.
        Log.d(TAG, "sorting");
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                // Each case sorts listingList with the chosen comparator; in favourites mode
                // CurrentResults is sorted the same way, because notifyDataSetChanged below
                // rebuilds the shown list from CurrentResults there. An unknown code leaves the
                // order unchanged and goes straight to the tombstone pass.
                switch (mSortDone) {
                    case CreaConstants.LISTING_SORT_PRICE_ASC: {
                        // Price low to high
                        Collections.sort(listingList, new ListingPriceComparator());
                        if (myStuffMode && myFavouriteMode)
                            Collections.sort(CurrentResults, new ListingPriceComparator());
                        if (myStuffMode && !myFavouriteMode && !myRecentlyViewedMode) {
                            CREAAnalytics.getInstance(getActivity()).event("My favourite",
                                    "navigation", "click", "Favourites sort by - Price Low to High");
                        } else if (myStuffMode && !myFavouriteMode) {
                            CREAAnalytics.getInstance(getActivity()).event("My recently viewed",
                                    "navigation", "click", "Favourites sort by - Price Low to High");
                        }

                        CREAAnalytics.getInstance(getActivity()).screen("Search Results - Sort Options used (Low to High)");

                        break;
                    }
                    case CreaConstants.LISTING_SORT_PRICE_DESC: {
                        // Price high to low
                        Collections.sort(listingList, Collections.reverseOrder(new ListingPriceComparator()));
                        if (myStuffMode && myFavouriteMode)
                            Collections.sort(CurrentResults, Collections.reverseOrder(new ListingPriceComparator()));
                        if (myStuffMode && !myFavouriteMode && !myRecentlyViewedMode) {
                            CREAAnalytics.getInstance(getActivity()).event("My favourite",
                                    "navigation", "click", "Favourites sort by - Price High to Low");
                        } else if (myStuffMode && !myFavouriteMode) {
                            CREAAnalytics.getInstance(getActivity()).event("My recently viewed",
                                    "navigation", "click", "Favourites sort by - Price High to Low");
                        }
                        CREAAnalytics.getInstance(getActivity()).screen("Search Results - Sort Options used (High to Low)");

                        break;
                    }
                    case CreaConstants.LISTING_SORT_DISTANCE: {
                        Collections.sort(listingList, new ListingDistanceComparator(getActivity()));
                        if (myStuffMode && myFavouriteMode)
                            Collections.sort(CurrentResults, new ListingDistanceComparator(getActivity()));
                        CREAAnalytics.getInstance(getActivity()).screen("Search Results - Sort Options used (Distance)");

                        break;
                    }

                    case CreaConstants.LISTING_SORT_DATE: {
                        //Date viewed
                        Collections.sort(listingList, new ListingDateViewedComparator(myFavouriteMode));
                        if (myStuffMode && myFavouriteMode)
                            Collections.sort(CurrentResults, new ListingDateViewedComparator(myFavouriteMode));
                        if (myStuffMode && !myFavouriteMode && !myRecentlyViewedMode) {
                            CREAAnalytics.getInstance(getActivity()).event("My favourite",
                                    "navigation", "click", "Favourites sort by - Date Created");
                        } else if (myStuffMode && !myFavouriteMode) {
                            CREAAnalytics.getInstance(getActivity()).event("My recently viewed",
                                    "navigation", "click", "Recently Viewed sort by - Date Viewed");
                        }
                        break;
                    }
                }


                // Collections.sort is stable, so this last pass groups listings by the tombstone
                // comparator while keeping the order chosen above within each group.
                Collections.sort(listingList, new ListingTombstoneComparator());

                if (listingList != null) {
                    // The activity gets a copy, so later clears and refills of listingList do not
                    // change what it holds; mSortListener is set in onAttach.
                    mSortListener.OnListingsSort(new ArrayList<>(listingList), mSortDone);
                }
                notifyDataSetChanged();

                // The label needs the activity, which is missing once the fragment is detached.
                if (isAdded())
                    sortOption.setText(CREAUtils.getStringByResourceID(getActivity(), "1093") + ": " + mSortTexts[mSortOptionSelected]);
            }
        });

    }

    public void notifyDataSetChanged() {
        // In favourites mode the shown list is always rebuilt from CurrentResults, filtered for
        // the app mode. On tablet landscape the first favourite is then reported as clicked, so
        // the host shows it.
        if (myStuffMode && myFavouriteMode) {
            setListingsWithoutSort(CREAUtils.filterForAppMode(getContext(), CurrentResults));
            if (mPropertyClickListener != null && CREAUtils.isTabletLandscape(getActivity()) && CurrentResults.size() > 0) {
                mPropertyClickListener.onListingClicked(CurrentResults.get(0), 0);
            }
        }


        // In favourites mode the adapter is notified twice, once by setListingsWithoutSort and
        // again here.
        if (mListingsAdapter != null) {
            mListingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the flag that checkIfEmpty and the result callbacks read, and hides the header at once
     * when the view exists.
     */
    public void hideResultsSortBar() {
        mHideResultsSortBar = true;
        if (resultsHeader != null) {
            resultsHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Only read when the view is created, so calls made after that affect the next view.
     */
    public void showLoadingAtBegining() {
        this.mShowLoadingAtBegining = true;
    }

    public void hideLoadingAtBegining() {
        this.mShowLoadingAtBegining = false;
    }

    /**
     * Adapter callbacks for favouriting, notes and item taps; favourite changes update the stored
     * consumer data and then this list.
     */
    private class OnListingClickedListener implements ListingAdapter.ListingClickListener {

        @Override
        public void onFavoriteClicked(Listing listing, int position) {
            // Reads the favourite state from the stored consumer instead of trusting the item's
            // flag, so the branches below follow what is actually saved.
            listing.Favorited = Consumer.getCurrent(SearchListingResultsListFragment.this.getContext()).isFavoriteListing(listing.Id);
            if (listing.Favorited)
                CREAAnalytics.getInstance(getActivity()).screen("Listing Removed from Favourites on List View");
            else
                CREAAnalytics.getInstance(getActivity()).screen("Listing removed from Favourites on List View");

            if (listing.Favorited) {
                CREAAnalytics.getInstance(getActivity()).event(
                        "Listing Removed from Favourites", "navigation", "click",
                        "listing removed from favourites");
                CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(listing,
                        "favorite");
            } else {
                CREAAnalytics.getInstance(getActivity()).event(
                        "Listing added to Favourites", "navigation", "click",
                        "listing added to favourites");
            }


            // Adding a favourite depends on the storage state: a full guest or consumer store
            // shows the full dialog, NotFull stores the listing with the app mode string, and any
            // other state does nothing.
            if (!listing.Favorited) {
                StorageState state = Consumer.getCurrent(getActivity()).getFavStorageState();
                switch (state) {
                    case GuestFull:
                    case ConsumerFull:
                        CREAUtils.showFavFullDialog(getActivity(), state);
                        break;
                    case NotFull:

                        Consumer.getCurrent(getActivity()).StoreFavoriteListing(
                                getActivity(), listing,
                                CREAUtils.getAppModeStr(getContext()));
                        break;
                    default:
                        break;
                }


            } else {

                // Removing a favourite that has a note goes through removeNoteAndFav, which
                // deletes both; without a note only the favourite is deleted.
                Note note = Consumer.getCurrent(getContext()).getNoteForListingId(listing.Id);
                if (note == null) {
                    if (mPropertyClickListener != null) {
                        mPropertyClickListener.onFavoriteClicked(listing, position);
                    }
                    // here we are in my favorite mode, so it will remove the favorite from list
                    if (myFavouriteMode && listing.Favorited) {

                        //Delete favourite
                        CurrentResults.remove(listing);
                        Consumer.getCurrent(getContext()).deleteFavoriteListing(SearchListingResultsListFragment.this.getContext(), listing);

                        if (!CurrentResults.isEmpty()) {
                            onResultsCompleteSorted(null, CurrentResults, mSortDone, CurrentResults.size());
                        } else {
                            flipperView.setDisplayedChild(SCREEN_EMPTY);
                            resultsHeader.setVisibility(View.GONE);
                        }
                        // otherwise it will just remove the favorite from its current state.
                    } else {
                        // Outside favourites the listing stays in the list with its favourite
                        // fields cleared, and the refresh redraws its icon.
                        listing.DateFavorited = null;
                        listing.Favorited = false;
                        Consumer.getCurrent(getContext()).deleteFavoriteListing(SearchListingResultsListFragment.this.getContext(), listing);
                        notifyDataSetChanged();
                    }

                } else {
                    removeNoteAndFav(listing, note, position);
                }
            }
        }

        @Override
        public void onNoteClicked(Note note, Listing listing, int position) {
            // Opens the notes dialog for the listing with a change listener tied to the same
            // listing.
            DialogPropertyDetailsNotes dialog = new DialogPropertyDetailsNotes(SearchListingResultsListFragment.this.getContext(), listing);
            dialog.setOnPropertyNoteChangeListener(new NoteChangeListener(SearchListingResultsListFragment.this.getActivity(), listing));
            dialog.show();
        }

        @Override
        public void onListingClicked(Listing listing, int position) {

            // Reports a view for the listing before handing the tap to the activity.
            CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(listing,
                    "view");

            if (mPropertyClickListener != null) {
                mPropertyClickListener.onListingClicked(listing, position);
            }

        }

        @Override
        public void onDirectionsClicked(Listing listing, int position) {

        }
    }


    /**
     * Asks whether to export the note before deleting it. The dialog cannot be cancelled, so
     * either button is needed: yes shares the note and then deletes it, no deletes without
     * sharing.
     */
    private void showExportDialogForListingWithNote(final Listing listing, final Note note, final int i) {
        new MaterialDialog.Builder(this.getContext())
                .title(CREAUtils.getStringByResourceID(this.getContext(), "4163"))
                .content(CREAUtils.getStringByResourceID(this.getContext(), "4179"))
                .positiveColorRes(R.color.colorAccent)
                .negativeColor(Color.GRAY)
                .itemColor(Color.GRAY)
                .positiveText(CREAUtils.getStringByResourceID(this.getContext(), "4166", R.string.yes))
                .negativeText(CREAUtils.getStringByResourceID(this.getContext(), "2604", R.string.no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showExportNoteShare(listing, note, i);
                    }
                })
                .cancelable(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        removeNoteAndFav(listing, note, i);
                    }
                }).show();
    }

    private void removeNoteAndFav(Listing listing, Note note, int i) {
        // Removes the note and the favourite from the in-memory user, saves, then starts a sync.
        // listing.Favorited is still true here, so in favourites mode the row is removed as in the
        // no-note path.
        Consumer consumer = Consumer.getCurrent(getContext());
        consumer.user.Notes.remove(note);
        // remove note and fav
        consumer.user.Favourites.remove(Favourite.from(listing));
        consumer.save(getContext());
        consumer.syncNotesAndFavs(getContext());
        if (mPropertyClickListener != null) {
            mPropertyClickListener.onFavoriteClicked(listing, i);
        }
        // if in my stuff and it's a fav we will remove the item from the list
        if (myFavouriteMode && listing.Favorited) {
            CurrentResults.remove(listing);
            if (!CurrentResults.isEmpty()) {
                onResultsCompleteSorted(null, CurrentResults, mSortDone, CurrentResults.size());
            } else {
                flipperView.setDisplayedChild(SCREEN_EMPTY);
                resultsHeader.setVisibility(View.GONE);
            }
        } else {
            mListingsAdapter.notifyDataSetChanged();
        }
    }

    private void showExportNoteShare(Listing listing, Note note, int i) {

        // The note is removed first; its text is still read from the Note object passed in, then
        // shared as plain text. The intent goes through the activity with STATUS_NOTE_EXPORTED as
        // the request code, so the activity's onActivityResult gets the result.
        removeNoteAndFav(listing, note, i);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "REALTOR.ca Notes");
        sendIntent.putExtra(Intent.EXTRA_TEXT, note.note);
        sendIntent.setType("text/plain");
        getActivity().startActivityForResult(sendIntent, CreaConstants.STATUS_NOTE_EXPORTED);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mPropertyClickListener = (ListingAdapter.ListingClickListener) activity;
            mSortListener = (ListingListListener) activity;

            if (activity instanceof SearchListingsActivity || activity instanceof ListedPropertiesActivity) {
                mListingNewPageRequestCallBack = (ListingNewPageRequest) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ListingAdapter.ListingClickListener");
        }
    }

    /**
     * This function starts a listing search request without any preference and with all the listings in the list
     * and find the listings that does not appear in the initial listing search but are still in the list
     */
    private void findDeadListings() {
        // Runs page by page in posted tasks, and only when listingList has items. Each non-empty
        // page is added to the collected results and, if more pages remain, the page number goes
        // up and another request follows. After the last page, every tmpList entry missing from
        // the collected results is marked dead; membership uses List.contains, so it follows
        // Listing's equals. An empty page marks all of tmpList dead. Errors stop the chain without
        // marking anything.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // first we check if there is at least one listing in the list
                if (listingList.size() > 0) {
                    ListingSearchRequest request = new ListingSearchRequest();
                    request.setListingSearchParameters(SearchListingResultsListFragment.this.listingSearchParameters);
                    request.request(getActivity(), new APIResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            JsonParser parser = new JsonParser(ListingSearchResponse.class, CREAUtils.getDateFormat(getActivity()));
                            ListingSearchResponse resp = (ListingSearchResponse) parser.parse(response);
                            // we check if there is some results + we are not out of paging range
                            if (resp.Results != null && resp.Results.size() > 0) {
                                deadListingSearchResults.addAll(resp.Results);
                                if (resp.Paging.CurrentPage < resp.Paging.TotalPages) {
                                    // we ask the next page to the api
                                    SearchListingResultsListFragment.this.listingSearchParameters.setCurrentPage(resp.Paging.CurrentPage + 1);
                                    findDeadListings();
                                } else {
                                    // this is the case the list is finish since we are done with the last page
                                    boolean hasDeadListings = false;
                                    // we find all the listing of the listingList array that are not in the deadListingSearchResults arraylist
                                    for (Listing listing : tmpList) {
                                        if (!deadListingSearchResults.contains(listing)) {
                                            tmpList.get(tmpList.indexOf(listing)).isDead = true;
                                            hasDeadListings = true;
                                        }
                                    }
                                    // if at least one we persist the information
                                    if (hasDeadListings) {
                                        SearchListingResultsListFragment.this.setListings(tmpList);
                                        ListingDatabaseUtils.deleteDeadListings(getActivity(), tmpList);
                                    }
                                }

                            } else {
                                // no more results, so every listing in the list is considered dead
                                for (Listing listing : tmpList) {
                                    tmpList.get(tmpList.indexOf(listing)).isDead = true;
                                }
                                SearchListingResultsListFragment.this.setListings(tmpList);
                                ListingDatabaseUtils.deleteDeadListings(getActivity(), tmpList);
                            }
                        }
                    }, new APIResponseErrorListener() {
                        @Override
                        public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                            // errors are ignored
                        }
                    }, null);
                }
            }

        });
    }

    /**
     * Does nothing when the view and its adapter have been released.
     */
    public void setItemSelected(int itemPosition) {
        if (mListingsAdapter != null) {
            mListingsAdapter.setSelectedItem(itemPosition);
        }
    }


    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof SyncModel.SyncEvent) {
            if (event.getCode() == -1) {
                Resource errorMessage = ResourceDatabaseUtils.getResourceById(getContext(), "4173");
                if (errorMessage != null) {
                    Toast.makeText(getContext(), errorMessage.Value, Toast.LENGTH_SHORT).show();
                }
            } else if (event.getCode() == 0) {
                if (consumer != null)
                    consumer.save(getContext());
            }
        }
    }
}
