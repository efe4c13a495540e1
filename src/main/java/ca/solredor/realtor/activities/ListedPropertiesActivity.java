/*
 * Shows a set of property listings as a scrolling list plus a swipeable details pager. It starts
 * in one of two ways: a paged server search filtered by organization or realtor, or a ready list
 * (favourites, recently viewed or a saved search) passed in the intent or through BigDataHelper.
 * mListing is the shared state. Each load path replaces it, and initView and initPagerFragment
 * publish it to BigDataHelper before creating the fragments that read it. In favourites mode,
 * favourites with no returned details count as expired, and leaving the list offers to email their
 * notes before they are deleted and synced. Tablet landscape shows list and pager side by side;
 * other layouts swap them in one container.
 */
package ca.solredor.realtor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ca.solredor.creaservice.core.Database.ListingDatabaseUtils;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.fragments.EmailFriendFragment;
import ca.solredor.realtor.fragments.PropertyDetailsFragment;
import ca.solredor.realtor.fragments.PropertyDetailsPagerFragment;
import ca.solredor.realtor.fragments.SearchListingResultsListFragment;
import ca.solredor.realtor.interfaces.ListingListListener;
import ca.solredor.realtor.interfaces.ListingNewPageRequest;
import ca.solredor.realtor.interfaces.PagerScrollListener;
import ca.solredor.realtor.interfaces.PropertyLoadListener;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.DialogPropertyDetailsNotes;
import ca.solredor.realtor.utils.NoteChangeListener;
import ca.solredor.realtor.views.RowRealtorView;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crittercism.app.Crittercism;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the list and pager fragments and receives their callbacks. Each callback reads mListing or
 * replaces it, so the list rows and pager pages refer to the same listings.
 */
@Deprecated
public class ListedPropertiesActivity extends BaseActivity implements ListingAdapter.ListingClickListener, PagerScrollListener, ListingListListener, PropertyLoadListener, ListingNewPageRequest, PropertyDetailsFragment.BottomBarFunctionalityInterface {
    /**
     * Values of the "launch_type" extra read in onCreate. With any other value, or with no extras
     * at all, onCreate only sets the layout, the title and the loading view.
     */
    public static final int LAUNCH_TYPE_SEARCH = 0;
    public static final int LAUNCH_TYPE_LIST = 1;
    private static String TAG = ListedPropertiesActivity.class.getSimpleName();
    private final String STATUS_LIST = "status_listings";
    private final String STATUS_SORT = "status_sort";
    private final String STATUS_POSITION = "status_position";
    /**
     * Uses gigyaUID for signed-in consumers and UID for guests. It is evaluated once, when the
     * activity object is constructed, and is never refreshed afterwards.
     */
    String uid = !Consumer.getCurrent(this).isGuest() ? Consumer.getCurrent(this).gigyaUID : Consumer.getCurrent(this).UID;
    /**
     * Listings shown by both fragments. A favourites tab click sets it to null until the other
     * mode's details arrive, so readers of this field check for null.
     */
    private List<Listing> mListing = new ArrayList<Listing>();
    private View loadingView;
    private View mContactRealtorsView;
    private RelativeLayout contactBackDimer;
    private LinearLayout mMyRealtorList;
    private LinearLayout mPropertyRealtorList;
    /**
     * True when the intent carries a "position" extra. The pager then opens right after setup, and
     * back from the pager closes the activity instead of returning to the list.
     */
    private boolean mJumpToDetails;
    private boolean mShowingDetails;
    /**
     * Set when a favourite is opened from the list and cleared by back. onPrepareOptionsMenu uses
     * it to decide whether the share-lists icon is shown.
     */
    private boolean mShowingDetailsPage;
    /**
     * Phone title and subtitle saved when the contact panel blanks them, and restored by
     * closeContactRealtors.
     */
    private String mPreviousTitle = "";
    private String mPreviousSubtitle = "";
    private int mLaunchType;
    private String mOrganizationId;
    private String mOrganizationName;
    private String mRealtorId;
    private String mRealtorName;
    private String mKeywords;
    /**
     * Page the pager opens on. finishSetup resets it to 0 when it is past the end of mListing.
     */
    private int mInitialPosition;
    /**
     * Page now under the pager. onPagerScrolled and onListingClicked update it, and
     * onSaveInstanceState keeps it across recreation.
     */
    private int mCurrentPosition = 0;
    private boolean mShowingContactRealtors;
    private int mSortType = 0;
    private Toolbar mToolbar;
    private Toolbar mContactToolbar;
    private Menu mOptionsMenu;
    private ListingSearchRequest listingSearchRequest;
    private ListingSearchResponse listingSearchResponse;
    /**
     * False when the intent has a "transition" extra. Back in tablet landscape then finishes with
     * no exit animation.
     */
    private boolean mAnimationTransition = true;
    private SearchListingResultsListFragment mPropertiesListFragment;
    private PropertyDetailsPagerFragment mPropertyDetailsFragment;
    private boolean myStuffMode = false;
    private boolean myFavoriteMode = false;
    private boolean myRecentlyViewedMode = false;
    /**
     * Detail listings returned for residential and commercial favourites. When both are null,
     * loadPropertyDetails fetches them again; otherwise it reuses them.
     */
    private List<Listing> resFavs;
    private List<Listing> comFavs;
    private boolean mySavedSearchMode = false;
    private SlidingTabLayout tabs;
    /**
     * Favourites whose id matched no returned listing. While either list is non-empty, back shows
     * the expired prompt instead of simply finishing.
     */
    private List<Favourite> expiredResFavs;
    private List<Favourite> expiredComFavs;
    private boolean closingActivity;
    /**
     * Search parameters kept for the whole screen life. Paging and re-sorting change the page,
     * sort and order on this one object and send it again.
     */
    private ListingSearchRequest.ListingSearchParameters listingSearchParameters = new ListingSearchRequest().new ListingSearchParameters();
    private boolean mIsTour;

    /**
     * ********************************************************************************************
     * Methods
     * ********************************************************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listed_properties);
        setTitle(CREAUtils.getStringByResourceID(this, "2250"));
        loadingView = findViewById(R.id.loading_view);
        // The saved sort type survives only in search launches, because the list branch below
        // overwrites mSortType from the "sort_type" extra.
        if (savedInstanceState != null) {
            mSortType = savedInstanceState.getInt(STATUS_SORT);
        }

        if (getIntent().getExtras() != null) {
            mLaunchType = getIntent().getExtras().getInt("launch_type");
            if (mLaunchType == LAUNCH_TYPE_SEARCH) {
                mOrganizationId = getIntent().getExtras().getString("id_org");
                mOrganizationName = getIntent().getExtras().getString("id_org_name");
                mRealtorId = getIntent().getExtras().getString("id_real");
                mRealtorName = getIntent().getExtras().getString("id_real_name");

                // Both titles are applied in turn, so when an organization and a realtor are both
                // given, the realtor name is the one left showing.
                if (mOrganizationId != null) {
                    setTitle(mOrganizationName);
                }

                if (mRealtorId != null) {
                    setTitle(mRealtorName);
                }


                if (mListing == null) {
                    finish();
                    return;
                }

                // The toolbar must be installed before initView and updateMenuButtons, because
                // both go through getSupportActionBar and mToolbar.
                mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
                if (mToolbar != null) {
                    setSupportActionBar(mToolbar);
                }

                // initView shows an empty list with a loading row. performSearch then fills it
                // asynchronously through ListingSearchResponseListener.
                listingSearchParameters.setPropertyTypeGroupID(0);
                initView();
                performSearch();
                updateMenuButtons();


            }

            else if (mLaunchType == LAUNCH_TYPE_LIST) {

                // May be null if the BigDataHelper holder was cleared; the null case is handled
                // after the toolbar setup. Home hands up to 100 listings in the "listing" extra
                // and more through BigDataHelper.
                mListing = getIntent().hasExtra("listing") ? getIntent().<Listing>getParcelableArrayListExtra("listing")
                        : BigDataHelper.getInstance().getCurrentListings();
                // Mode flags copied from the intent. They are passed on unchanged to both
                // fragments' argument bundles.
                myStuffMode = getIntent().getExtras().getBoolean(
                        "my_stuff_mode", false);
                myFavoriteMode = getIntent().getExtras()
                        .getBoolean(
                                "favourite_mode",
                                false);
                myRecentlyViewedMode = getIntent().getExtras().getBoolean("extra_recently_viewed_mode", false);

                if (myRecentlyViewedMode) {
                    CREAAnalytics.getInstance(this).screen("Recently Viewed viewed");
                }

                mySavedSearchMode = getIntent().getExtras().getBoolean("extra_saved_search_mode", false);

                mKeywords = getIntent().getExtras().getString("keyword", null);

                if (myFavoriteMode) {
                    CREAAnalytics.getInstance(ListedPropertiesActivity.this)
                            .screen("My Favourites");
                }

                // getInt returns 0 when "position" is absent, but only its presence sets
                // mJumpToDetails. For example, position 3 opens the pager on page 3, while a
                // missing extra opens the list.
                mInitialPosition = getIntent().getExtras().getInt("position");
                mJumpToDetails = getIntent().hasExtra("position");
                mAnimationTransition = !getIntent().hasExtra("transition");

                mSortType = getIntent().getIntExtra("sort_type", 0);

                // After recreation the saved page replaces the intent's position, so rotating the
                // screen keeps the listing that was on screen.
                if (savedInstanceState != null) {
                    mCurrentPosition = savedInstanceState.getInt(STATUS_POSITION);
                    mInitialPosition = mCurrentPosition;
                } else {
                    mCurrentPosition = mInitialPosition;
                }

                mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
                if (mToolbar != null) {
                    setSupportActionBar(mToolbar);
                }

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);


                // With myStuffMode set, favourites mode gets the favourites title and any other
                // case gets the recently viewed title. The subtitle is cleared because
                // updateAddress may set it later.
                if (myStuffMode && !myFavoriteMode) {
                    getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1699", R.string.recently_viewed_title));
                    getSupportActionBar().setSubtitle("");
                } else if (myStuffMode && myFavoriteMode) {
                    getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2364", R.string.favourite_title));
                    getSupportActionBar().setSubtitle("");
                }

                if (mListing == null && myFavoriteMode == false) { // If BigData provider has been cleaned
                    finish();
                    return;
                }

                // if null and we are loading the fav
                else if (mListing == null && myFavoriteMode == true) {

                    // No finishSetup here: the favourite details are fetched asynchronously, and
                    // the fetch callbacks run finishSetup once both responses arrive or one fails.
                    loadPropertyDetails();
                } else {
                    // For recently viewed, loadPropertyDetails replaces mListing with the filtered
                    // recent list and calls finishSetup itself before this second call runs.
                    loadPropertyDetails();
                    finishSetup();
                }

                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills mListing for favourites or recently viewed mode; in other modes it only refreshes the
     * menu. Favourites come from the consumer's residential and commercial lists, and their
     * details are fetched only when no cached pair exists.
     */
    private void loadPropertyDetails() {
        final Consumer consumer = Consumer.getCurrent(this);
        final List<Favourite> resToLoad = consumer.getResidentialFavourites();
        final List<Favourite> comToLoad = consumer.getCommercialFavourites();
        if (myFavoriteMode) {

            // resFavs and comFavs are nulled by the STATUS_NOTE_EXPORTED result to force a fresh
            // fetch. A mode switch reuses the cached pair.
            if (resFavs == null && comFavs == null) {
                // make the call to the details call to update to the latest properties state
                loadingView.setVisibility(View.VISIBLE);
                // The commercial request starts only inside the residential callback, so
                // prepFavsForDisplay receives both result lists together.
                consumer.getFavouritesDetails(ListedPropertiesActivity.this, "2", CREAPreference.getInstance(ListedPropertiesActivity.this).getDefaultLanguage(), "A", new Consumer.OnGotDetailListener<List<Listing>>() {
                    @Override
                    public void onGotDetail(final List<Listing> testRes) {
                        consumer.getFavouritesDetails(ListedPropertiesActivity.this, "2", CREAPreference.getInstance(ListedPropertiesActivity.this).getDefaultLanguage(), "A", new Consumer.OnGotDetailListener<List<Listing>>() {
                            @Override
                            public void onGotDetail(final List<Listing> testCom) {
                                prepFavsForDisplay(resToLoad, comToLoad, testRes, testCom);
                            }

                            // If either request fails, the screen is built with an empty list
                            // instead of waiting, and no favourites are marked expired.
                            @Override
                            public void onFailedGetDetail() {
                                mListing = new ArrayList<>();
                                finishSetup();
                            }
                        }, comToLoad);
                    }

                    @Override
                    public void onFailedGetDetail() {
                        mListing = new ArrayList<>();
                        finishSetup();
                    }
                }, resToLoad);

            } else {
                // Reached on a mode switch with cached details. The pager restarts at the first
                // listing, because a page index from the other mode's list does not apply to this
                // one.
                mCurrentPosition = 0;
                mInitialPosition = 0;

                prepFavsForDisplay(resToLoad, comToLoad, resFavs, comFavs);
                loadingView.setVisibility(View.GONE);
                finishSetup();
            }

        } else if (myRecentlyViewedMode) {
            // Recent listings come from the consumer and are filtered to the current app mode
            // before display.
            mListing = CREAUtils.filterForAppMode(this, Consumer.getCurrent(this).getRecentlyViewedListings());
            loadingView.setVisibility(View.GONE);
            finishSetup();
        }
        invalidateOptionsMenu();
    }

    /**
     * Stores both detail lists and computes the expired favourites for both modes, then builds
     * mListing for the current mode only. Placeholder listings for expired favourites go first,
     * followed by the returned details. For example, 3 residential favourites with 2 returned give
     * 3 rows, the missing one at index 0.
     */
    private void prepFavsForDisplay(final List<Favourite> resToLoad, final List<Favourite> comToLoad, final List<Listing> testRes, final List<Listing> testCom) {
        resFavs = testRes;
        comFavs = testCom;
        expiredResFavs = findExpiredFavs(resToLoad, resFavs);
        expiredComFavs = findExpiredFavs(comToLoad, comFavs);
        switch (CREAPreference.getInstance(ListedPropertiesActivity.this).getMode()) {
            case RESIDENTIAL:
                mListing = new ArrayList<>();
                mListing.addAll(0, mapDeadFavsToListings(expiredResFavs));
                mListing.addAll(testRes);
                finishSetup();
                break;
            case COMMERCIAL:
                mListing = new ArrayList<>();
                mListing.addAll(0, mapDeadFavsToListings(expiredComFavs));
                mListing.addAll(testCom);
                finishSetup();
                break;
        }
    }

    /**
     * Returns, in favourite order, each favourite whose id equals no listing Id. The scan compares
     * every favourite with every listing. For example, favourites [a, b, c] and listings [a, c]
     * give [b], and an empty favourite list gives an empty result.
     */
    private List<Favourite> findExpiredFavs(List<Favourite> favs, List<Listing> listings) {
        List<Favourite> expiredFavs = new ArrayList<>();
        for (Favourite fav : favs) {
            boolean isExpired = true;
            for (Listing listing : listings) {
                if (listing.Id.equals(fav.id)) {
                    isExpired = false;
                }
            }
            if (isExpired) {
                expiredFavs.add(fav);
            }
        }
        return expiredFavs;
    }

    /**
     * Each expired favourite becomes a Listing built only from its id, so the list can still show
     * a row for a listing the server no longer returns.
     */
    private List<Listing> mapDeadFavsToListings(List<Favourite> expiredResFavs) {
        return CREAUtils.map(expiredResFavs, new CREAUtils.Mapper<Listing, Favourite>() {
            @Override
            public Listing map(Favourite item) {
                return new Listing(item.id);
            }
        });
    }

    /**
     * Clamps the start position, records the first listing as seen, then rebuilds both fragments
     * from mListing. initView creates and shows a new list fragment, and initPagerFragment creates
     * a new pager. On phones and tablet portrait, a jump-to-details launch then swaps in the
     * pager.
     */
    private void finishSetup() {
        invalidateOptionsMenu();
        if (mListing != null && !mListing.isEmpty()) {
            // For example, a saved position of 7 with only 5 listings restarts at 0 instead of
            // reading past the end.
            if (mInitialPosition >= mListing.size()) {
                mInitialPosition = 0;
            }

            // The opening page gets the same tour flag and recently-viewed entry that
            // onPagerScrolled gives pages reached by swiping.
            Listing currentProperty = mListing.get(mInitialPosition);
            currentProperty.PropertyTour = (Consumer.getCurrent(this)
                    .isPropertyInTourListings(mListing.get(mInitialPosition)));
            markListingAsSeen(currentProperty);
        }

        if (myRecentlyViewedMode) {
            // Recently viewed mode removes dead listings from the local listing database through
            // ListingDatabaseUtils.
            deleteAllTombstoneListings(mListing);
        }

        initView();
        initPagerFragment();


        // Tablet landscape is excluded because initPagerFragment has already placed the pager in
        // its own container there.
        if (mJumpToDetails && !CREAUtils.isTabletLandscape(this)) {
            showPropertyDetails();
            invalidateOptionsMenu();

            if (!CREAUtils.isTablet(this)) {
                updateAddress();
            }
        }

        updateMenuButtons();
        updateTour();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (myStuffMode && !myFavoriteMode) {
            // Crash-report breadcrumbs name the screen by mode: recently viewed for myStuffMode
            // without favourites, favourites when both flags are set.
            Crittercism.leaveBreadcrumb("Recent Properties screen");
        }

        if (myStuffMode && myFavoriteMode) {
            Crittercism.leaveBreadcrumb("Favourite Properties screen");
        }

        Utils.hideKeyboad(this, findViewById(android.R.id.content));

    }

    /**
     * Init pager fragment
     */
    private void initPagerFragment() {
        // The pager reads the listings from BigDataHelper, and gets only the position and mode
        // flags through its bundle. setCurrentListings must therefore run before the fragment is
        // used.
        mPropertyDetailsFragment = new PropertyDetailsPagerFragment();
        Bundle bundle = new Bundle();
        BigDataHelper.getInstance().setCurrentListings(mListing);
        bundle.putInt("position", mInitialPosition);
        bundle.putBoolean("my_stuff_mode", myStuffMode);
        bundle.putBoolean("favourite_mode", myFavoriteMode);
        bundle.putString("keyword", mKeywords);
        bundle.putBoolean("extra_recently_viewed_mode", myRecentlyViewedMode);
        bundle.putBoolean("extra_saved_search_mode", mySavedSearchMode);
        mPropertyDetailsFragment.setArguments(bundle);
        // Only tablet landscape shows the pager at once, beside the list; other layouts wait until
        // a listing is opened.
        if (CREAUtils.isTabletLandscape(this)) {
            showPropertyDetails();
        }
    }

    /**
     * Show the property details
     */
    private void showPropertyDetails() {
        // In landscape the pager fills its own container beside the list; otherwise it replaces
        // the list in the main container. commit() throws IllegalStateException if it is called
        // after the state has been saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (CREAUtils.isTabletLandscape(this)) {
            ft.replace(R.id.listed_properties_pager_container, mPropertyDetailsFragment);
        } else {
            ft.replace(R.id.listed_properties_container, mPropertyDetailsFragment);
        }
        ft.commit();

        // The favourite tabs are hidden only on phones; tablets keep them above the pager.
        if (!CREAUtils.isTablet(this)) {
            tabs.setVisibility(View.GONE);
        }
        updateMenuButtons();
    }

    /**
     * Show the list
     */
    private void showPropertyList() {
        try {
            if (!isFinishing()) {
                // The list fragment's existing argument bundle is edited in place, so the flag
                // added below reaches the same fragment instance.
                Bundle b = mPropertiesListFragment.getArguments();

                // Publishes a copy of mListing, so later edits to mListing by this activity do not
                // change the list object the list fragment reads.
                ArrayList<Listing> newListings = new ArrayList<>(mListing);
                BigDataHelper.getInstance().setCurrentListings(newListings);

                // True when the screen was launched for an organization or a realtor; false for
                // list launches.
                b.putBoolean("extra_realtor_properties_mode", (mOrganizationName != null
                        || mRealtorName != null));

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                mPropertiesListFragment.hideResultsSortBar();
                ft.replace(R.id.listed_properties_container, mPropertiesListFragment);
                // commitAllowingStateLoss avoids the exception commit() throws once state is
                // saved. Any IllegalStateException raised here is caught and printed below.
                ft.commitAllowingStateLoss();
                // True on phones and tablet landscape; tablet portrait leaves it false.
                mShowingDetails = !CREAUtils.isTabletPortrait(this);

                if (mOrganizationName != null || mRealtorName != null) {
                    mPropertiesListFragment.hideResultsSortBar();
                }

                if (tabs != null) {
                    tabs.setVisibility(View.VISIBLE);
                }

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        tabs = (SlidingTabLayout) findViewById(R.id.fav_tab);
        // The residential and commercial tabs exist only in favourites and recently viewed modes;
        // other launches leave the tab strip untouched.
        if (myFavoriteMode || myRecentlyViewedMode) {
            tabs.setVisibility(View.VISIBLE);
            tabs.setDistributeEvenly(true);

            tabs.setTabItems(new SlidingTabLayout.TabItem() {
                                 @Override
                                 public String getTitle() {
                                     return CREAUtils.getStringByResourceID(ListedPropertiesActivity.this, "2475");
                                 }

                                 @Override
                                 public void onClick() {
                                     // A click on the tab already selected does nothing. Otherwise
                                     // loading is shown, mListing is cleared and the mode
                                     // preference changes; reloading happens in onEvent when a
                                     // PrefUpdatedEvent with data "app_mode_residential" arrives.
                                     if (CREAPreference.getInstance(ListedPropertiesActivity.this).getMode() != CREAPreference.MODE.RESIDENTIAL) {
                                         // Showing loading and set preference
                                         loadingView.setVisibility(View.VISIBLE);
                                         mListing = null;
                                         CREAPreference.getInstance(ListedPropertiesActivity.this).setMode(CREAPreference.MODE.RESIDENTIAL);
                                     }
                                 }
                             },
                    new SlidingTabLayout.TabItem() {
                        @Override
                        public String getTitle() {
                            return CREAUtils.getStringByResourceID(ListedPropertiesActivity.this, "2474");
                        }

                        @Override
                        public void onClick() {
                            if (CREAPreference.getInstance(ListedPropertiesActivity.this).getMode() != CREAPreference.MODE.COMMERCIAL) {
                                loadingView.setVisibility(View.VISIBLE);
                                mListing = null;
                                CREAPreference.getInstance(ListedPropertiesActivity.this).setMode(CREAPreference.MODE.COMMERCIAL);
                            }
                        }
                    });

            // Tab 1 is selected for any mode other than residential, tab 0 for residential.
            tabs.setSelectedTabItemAt(CREAPreference.getInstance(this).getMode() != CREAPreference.MODE.RESIDENTIAL ? 1 : 0);
        }

        // Init list fragment
        mPropertiesListFragment = new SearchListingResultsListFragment();
        Bundle bundle = new Bundle();
        BigDataHelper.getInstance().setCurrentListings(mListing);
        bundle.putInt("realtors_sort_type", mSortType);
        bundle.putBoolean("my_stuff_mode", myStuffMode);
        bundle.putBoolean("favourite_mode", myFavoriteMode);
        bundle.putBoolean("extra_recently_viewed_mode", myRecentlyViewedMode);
        bundle.putBoolean("extra_saved_search_mode", mySavedSearchMode);
        mPropertiesListFragment.setArguments(bundle);
        // Only search launches show the initial loading row, because list launches already have
        // their data.
        if (mLaunchType != LAUNCH_TYPE_LIST)
            mPropertiesListFragment.showLoadingAtBegining();
        showPropertyList();


        mContactRealtorsView = findViewById(R.id.contact_realtors);
        mMyRealtorList = (LinearLayout) findViewById(R.id.contact_realtor_my_list);
        mPropertyRealtorList = (LinearLayout) findViewById(R.id.contact_realtor_property_list);

        // The dimmer and contact toolbar exist only in tablet layouts. On phones they stay null,
        // so showTabletContact must not run there.
        if (CREAUtils.isTablet(this)) {
            contactBackDimer = (RelativeLayout) findViewById(R.id.back_dim_layout);
            mContactToolbar = (Toolbar) findViewById(R.id.realtor_toolbar_contact);
            mContactToolbar.setTitle(CREAUtils.getStringByResourceID(this, "2345", R.string.details_property_menu_contact_realtor));
        }
    }

    /**
     * Public refresh entry that rebuilds the options menu and the toolbar title.
     */
    public void updateMenu() {
        invalidateOptionsMenu();
        updateMenuButtons();
        updateTour();
    }

    /**
     * Showing dims the screen, opens the contact panel, loads the realtor rows and makes the
     * contact toolbar the action bar. Hiding reverses these steps and reinstalls mToolbar. The
     * up-button flags are set again after setSupportActionBar, because the newly installed toolbar
     * does not keep the previous bar's settings.
     */
    private void showTabletContact(boolean show) {

        if (show) {
            contactBackDimer.setVisibility(View.VISIBLE);
            mContactRealtorsView.setVisibility(View.VISIBLE);
            mShowingContactRealtors = true;

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            createRealtorListings();
            mContactToolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(mContactToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } else {
            contactBackDimer.setVisibility(View.GONE);
            mContactToolbar.setVisibility(View.GONE);
            mContactRealtorsView.setVisibility(View.GONE);
            mShowingContactRealtors = false;
            setSupportActionBar(mToolbar);
        }

        invalidateOptionsMenu();
    }

    /**
     * Called whenever we call supportInvalidateOptionsMenu()
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both branches hide the same four items, so on every device only the share-lists icon
        // varies below.
        if (CREAUtils.isTablet(this)) {
            menu.findItem(R.id.action_contact_realtors).setVisible(false);
            menu.findItem(R.id.action_view_map).setVisible(false);
            menu.findItem(R.id.action_add_property_tour).setVisible(false);
            menu.findItem(R.id.action_share_listing).setVisible(false);
        } else {
            menu.findItem(R.id.action_contact_realtors).setVisible(false);
            menu.findItem(R.id.action_view_map).setVisible(false);
            menu.findItem(R.id.action_add_property_tour).setVisible(false);
            menu.findItem(R.id.action_share_listing).setVisible(false);
        }

        List<Listing> currentFavs = getCurrentFavs();

        // The icon shows in favourites mode when the current mode has at least one favourite and
        // no details page is open. Otherwise phones hide it, and tablets show it only while a
        // details page is open. For example, a tablet in favourites mode with no favourites and a
        // details page open shows it through the last branch.
        if (myFavoriteMode && getCurrentFavs() != null && currentFavs != null && currentFavs.size() > 0 && !mShowingDetailsPage) {
            menu.findItem(R.id.action_share_lists_with_icon).setVisible(true);
        } else if (!CREAUtils.isTablet(this)) {
            menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
        } else {
            if (mShowingDetailsPage) {
                menu.findItem(R.id.action_share_lists_with_icon).setVisible(true);
            } else {
                menu.findItem(R.id.action_share_lists_with_icon).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_properties_detail, menu);
        mOptionsMenu = menu;

        return true;
    }

    /**
     * Builds page 1 of the search from the organization or realtor filter and the resource-defined
     * page size. The culture id is the default language index plus one, so index 0 sends "1".
     * Results are appended to mListing by ListingSearchResponseListener.
     */
    public void performSearch() {
        if (mOrganizationId != null) {
            listingSearchParameters.setOrganizationId(mOrganizationId);
        }

        if (mRealtorId != null) {
            listingSearchParameters.setRealtorId(mRealtorId);
        }

        listingSearchParameters.setCurrentPage(1);
        listingSearchParameters.setRecordsPerPage(getResources()
                .getInteger(R.integer.listing_search_records_per_page));

        listingSearchParameters.setCultureId(String.valueOf(CREAPreference
                .getInstance(this).getDefaultLanguage() + 1));

        listingSearchRequest = new ListingSearchRequest();
        listingSearchRequest.setListingSearchParameters(listingSearchParameters);
        loadingView.setVisibility(View.VISIBLE);
        listingSearchRequest.request(this, new ListingSearchResponseListener(),
                new APIResponseErrorListener() {
                    @Override
                    public void onError(final boolean isHandledGlobally, final String msg, final int errorCode, final String response) {
                        loadingView.setVisibility(View.GONE);
                        mPropertiesListFragment.hideLoadingAtBegining();
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                this);
    }

    /**
     * ********************************************************************************************
     * Custom
     * ********************************************************************************************
     */

    @Override
    public void onFavoriteClicked(final Listing listing, final int currentPosition) {
        // The analytics event depends on listing.Favorited as it stands when this callback runs: a
        // set flag is logged as a removal, a clear flag as an addition.
        if (listing.Favorited) {
            CREAAnalytics.getInstance(ListedPropertiesActivity.this).event("Listing Removed from Favourites",
                    "navigation", "click",
                    "listing removed from favourites");

            CREAListingAnalytics.getInstance(this).reportAnalytics(
                    listing, "favorite");
        } else {
            CREAAnalytics.getInstance(ListedPropertiesActivity.this).event("Listing added to Favourites",
                    "navigation", "click",
                    "listing added to favourites");
        }

        boolean needToRemoveEntry = false;
        // In favourites mode, every listing whose Favorited flag is clear is dropped. Removal is
        // done on a copy because removing from mListing while iterating it would throw
        // ConcurrentModificationException. For example, 4 listings with one unflagged leave 3 and
        // set needToRemoveEntry.
        if (myStuffMode && myFavoriteMode) {
            ArrayList<Listing> newListings = new ArrayList<>(mListing);
            // Filter list if we are in fav / myStuff mode
            for (Listing l : mListing) {
                if (!l.Favorited) {
                    needToRemoveEntry = true;
                    newListings.remove(l);
                }
            }
            mListing = newListings;

            invalidateOptionsMenu();
        }

        mPropertiesListFragment.notifyDataSetChanged();
        // The pager is refreshed only when a row was removed or the list is empty. onPagerScrolled
        // then resyncs the title, tour flag and seen state with whichever page is now under the
        // pager.
        if (needToRemoveEntry || mListing.isEmpty()) {
            mPropertyDetailsFragment.notifyDataSetChanged(currentPosition);
            onPagerScrolled(mPropertyDetailsFragment.getPosition());
        }
    }

    @Override
    public void onListingClicked(final Listing listing, final int position) {

        CREAListingAnalytics.getInstance(this).reportAnalytics(
                listing, "view");
        // The handler is created on the calling thread's looper, and the work runs 100 ms after
        // the click.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Opening a favourite marks the details page as shown, which changes share-icon
                // visibility, and rebuilds the pager at the clicked row.
                if (myStuffMode && myFavoriteMode) {
                    ArrayList<Listing> newListings = new ArrayList<>(mListing);
                    mListing = newListings;
                    mShowingDetailsPage = true;
                    invalidateOptionsMenu();
                    mInitialPosition = position;
                    initPagerFragment();
                }
                updateMenuButtons();
                updateTour();

                mCurrentPosition = position;
                // Phones and tablet portrait rebuild the pager at the clicked row and swap it in.
                // Tablet landscape only moves the pager that is already on screen to that page.
                if (!CREAUtils.isTabletLandscape(ListedPropertiesActivity.this)) {
                    if (CREAUtils.isTablet(ListedPropertiesActivity.this)) {
                        invalidateOptionsMenu();
                    } else {
                        updateAddress();
                    }
                    mInitialPosition = position;
                    initPagerFragment();
                    showPropertyDetails();
                } else {
                    mPropertyDetailsFragment.setPagerPage(position);
                }
            }
        }, 100);
    }

    @Override
    public void onNoteClicked(final Note note, final Listing listing, final int position) {
        // Note edits are saved through a NoteChangeListener bound to this listing.
        DialogPropertyDetailsNotes dialog = new DialogPropertyDetailsNotes(this, listing);
        dialog.setOnPropertyNoteChangeListener(new NoteChangeListener(this, listing));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // STATUS_NOTES_EXPORTED returns from the notes email started in showExportNoteShare;
        // expired favourites are deleted and the screen closes whatever the result code.
        // STATUS_NOTE_EXPORTED drops the cached favourite details and fetches them again.
        // GET_DIRECTIONS_RCODE and all other codes are ignored.
        if (requestCode != PropertyDetailsFragment.GET_DIRECTIONS_RCODE) {
            if (requestCode == CreaConstants.STATUS_NOTES_EXPORTED) {
                deleteExpiredListingsAndFinish();

            } else if (requestCode == CreaConstants.STATUS_NOTE_EXPORTED) {
                resFavs = null;
                comFavs = null;

                loadPropertyDetails();
            }
        }

    }

    @Override
    public void OnListingsSort(final ArrayList<Listing> listings, final int sortType) {
        // The pager takes the new order too, so a list row index and a pager page keep naming the
        // same listing. A sort posted by a list fragment that finishSetup has replaced since carries
        // the list from before, e.g. home's placeholders after the favourite details came, so it
        // is dropped.
        if (!mPropertiesListFragment.isAdded()) {
            return;
        }
        mSortType = sortType;
        mListing = listings;
        // Without a pager yet, initPagerFragment builds one from the newly sorted list.
        if (mPropertyDetailsFragment != null) {
            mPropertyDetailsFragment.setProperties(listings);
        } else {
            initPagerFragment();
        }
    }

    @Override
    public void OnListingRemoved(final ArrayList<Listing> listings) {
        // In landscape the pager is on screen and gets the new data; elsewhere the list adapter is
        // refreshed.
        if (CREAUtils.isTabletLandscape(this)) {
            mPropertyDetailsFragment.setNewData(listings);
        } else {
            mPropertiesListFragment.notifyDataSetChanged();
        }
    }

    @Override
    public void onPagerScrolled(final int page) {
        // The position is stored first, because updateAddress, the menu and createRealtorListings
        // all read mCurrentPosition.
        mCurrentPosition = page;
        updateMenuButtons();
        updateTour();

        invalidateOptionsMenu();

        if (!CREAUtils.isTablet(this)) {
            updateAddress();
        }


        // In tablet landscape the highlighted list row follows the page being swiped.
        if (CREAUtils.isTabletLandscape(this)) {
            // try to keep selection en movement in property list
            if (mPropertiesListFragment != null) {
                mPropertiesListFragment.setItemSelected(page);
            }
        }

        // The bounds check covers a pager page index that is past the end of a list which has just
        // shrunk.
        if (mListing != null && !mListing.isEmpty() && page < mListing.size()) {
            Listing currentProperty = mListing.get(page);
            currentProperty.PropertyTour = (Consumer.getCurrent(this)
                    .isPropertyInTourListings(mListing.get(page)));

            markListingAsSeen(currentProperty);
        }
    }

    /**
     * Records the listing in the consumer's recently viewed list.
     */
    private void markListingAsSeen(Listing listing) {
        Consumer.getCurrent(this).addRecentlyViewed(this, listing);
    }

    /**
     * Sets the phone title to the street and the subtitle to the city with province and postal
     * code, leaving empty parts out. For example, city "Ottawa", province "ON" and postal "K1A
     * 0A1" give "Ottawa, ON K1A 0A1"; without a province the result is "Ottawa K1A 0A1". Nothing
     * changes when the position is out of range or the address is missing.
     */
    private void updateAddress() {
        if (mListing != null && mCurrentPosition >= 0 && mCurrentPosition < mListing.size()
                && mListing.get(mCurrentPosition).Property != null
                && mListing.get(mCurrentPosition).Property.Address != null) {
            final Address address = new Address(mListing.get(mCurrentPosition).Property.Address.AddressText);

            String street = Utils.capitalizeFirstChar(address.street
                    .toLowerCase());
            String cityProvincePostal = address.city
                    + (TextUtils.isEmpty(address.province) ? ""
                    : ", " + address.province)
                    + (TextUtils.isEmpty(address.postalCode) ? "" : " "
                    + address.postalCode);
            try {
                getSupportActionBar().setTitle(street);
                getSupportActionBar().setSubtitle(cityProvincePostal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On phones the panel opens only when both title and subtitle are non-null, because both are
     * saved as strings to be restored when the panel closes. The title is blanked while the panel
     * is shown.
     */
    public void onContactRealtorMenuClick() {

        if (CREAUtils.isTablet(this)) {
            showTabletContact(true);
        } else {
            if (getSupportActionBar() != null
                    && getSupportActionBar().getTitle() != null
                    && getSupportActionBar().getSubtitle() != null) {
                mContactRealtorsView.setVisibility(View.VISIBLE);
                mShowingContactRealtors = true;
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mPreviousTitle = getSupportActionBar().getTitle().toString();
                mPreviousSubtitle = getSupportActionBar().getSubtitle()
                        .toString();
                getSupportActionBar().setTitle("");
                getSupportActionBar().setSubtitle("");

                invalidateOptionsMenu();
                createRealtorListings();
            }
        }
    }

    /**
     * Opens EmailActivity for one listing. The listing must have Property and Property.Address
     * set, since its address text is read here.
     */
    public void onShareMenuClick(Listing listing) {

        CREAAnalytics.getInstance(ListedPropertiesActivity.this).event("Email a Friend clicked (by page of origin)",
                "conversions", "email",
                "email a friend clicked");
        Intent intent = new Intent(this, EmailActivity.class);
        intent.putExtra("property", listing);
        intent.putExtra("email_friend", true);
        intent.putExtra("email_property_id", listing.Id);
        intent.putExtra("email_property_address",
                listing.Property.Address.AddressText);
        intent.putExtra("email_reference_number",
                listing.MlsNumber);

        startActivity(intent);
    }

    /**
     * Fetches the consumer's own realtors, then fills two panels: those realtors, and the current
     * listing's realtors taken from the pager fragment. Old rows are removed first, so repeated
     * calls from onPropertyLoadComplete do not duplicate them. On failure nothing changes.
     */
    private void createRealtorListings() {
        Consumer.getCurrent(this).getRealtorsDetails(this, String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1),
                new Consumer.OnGotDetailListener<List<Individual>>() {
                    @Override
                    public void onGotDetail(List<Individual> responseRealtors) {

                        loadingView.setVisibility(View.VISIBLE);

                        List<Individual> myRealtors = new ArrayList<>();
                        List<Individual> propertyRealtors = (ArrayList<Individual>) mPropertyDetailsFragment.getRealtorList(mCurrentPosition);

                        // linePaddingSmall is the margin_huge dimension divided by screen density;
                        // its int value, doubled, becomes the divider's left margin.
                        // linePaddingLarge, chosen by device type, becomes its top and bottom
                        // margin.
                        float linePaddingSmall = getResources()
                                .getDimension(R.dimen.margin_huge)
                                / getResources().getDisplayMetrics().density;
                        float linePaddingLarge = CREAUtils.isTablet(getApplicationContext()) ?
                                (getResources().getDimension(R.dimen.margin_large)
                                        / getResources().getDisplayMetrics().density) :
                                (getResources().getDimension(R.dimen.margin_xxxlarge)
                                        / getResources().getDisplayMetrics().density);

                        mMyRealtorList.removeAllViews();
                        mPropertyRealtorList.removeAllViews();

                        if (responseRealtors != null) {
                            myRealtors.addAll(responseRealtors);

                            for (int i = 0; i < myRealtors.size(); i++) {
                                Individual realtor = myRealtors.get(i);
                                RowRealtorView myRealtorsRowRealtorView = new RowRealtorView(getApplicationContext(), true);
                                myRealtorsRowRealtorView.setRealtor(realtor, mListing.get(mCurrentPosition), null);
                                mMyRealtorList.addView(myRealtorsRowRealtorView);

                                // A divider goes between rows but not after the last one, so 3
                                // realtors give 3 rows and 2 dividers.
                                if (i != (myRealtors.size() - 1)) {
                                    View v = new View(getApplicationContext());
                                    // Phones give dividers a grey colour; tablets leave them
                                    // without a background colour.
                                    if (!CREAUtils.isTablet(getApplicationContext())) {
                                        v.setBackgroundColor(getResources().getColor(R.color.greyDividerColorLight));
                                    }
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                                    params.setMargins((int) linePaddingSmall * 2, (int) linePaddingLarge, 0, (int) linePaddingLarge);
                                    v.setLayoutParams(params);
                                    mMyRealtorList.addView(v);
                                }
                            }
                        }

                        if (propertyRealtors != null) {
                            for (int i = 0; i < propertyRealtors.size(); i++) {
                                Individual realtor = propertyRealtors.get(i);
                                RowRealtorView myRealtorsRowRealtorView = new RowRealtorView(getApplicationContext(), true);
                                myRealtorsRowRealtorView.setRealtor(realtor, mListing.get(mCurrentPosition), null);
                                mPropertyRealtorList.addView(myRealtorsRowRealtorView);

                                if (i != (propertyRealtors.size() - 1)) {
                                    View v = new View(getApplicationContext());
                                    if (!CREAUtils.isTablet(getApplicationContext())) {
                                        v.setBackgroundColor(getResources().getColor(
                                                R.color.greyDividerColorLight));
                                    }
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, 2);
                                    params.setMargins((int) linePaddingSmall * 2, (int) linePaddingLarge, 0,
                                            (int) linePaddingLarge);
                                    v.setLayoutParams(params);
                                    mPropertyRealtorList.addView(v);
                                }
                            }
                        }

                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailedGetDetail() {

                    }
                });
    }

    @Override
    public void onPropertyLoadComplete(final Listing listing) {
        // While the contact panel is open, the rows are rebuilt once a listing finishes loading,
        // because the listing's realtors come from the pager fragment.
        if (mShowingContactRealtors) {
            createRealtorListings();
        }
    }

    @Override
    public void onShareClick(Listing listing) {
        onShareMenuClick(listing);
    }

    @Override
    public void onContactClick(Listing listing) {
        onContactRealtorMenuClick();
    }

    @Override
    public void onTourClick(Listing listing) {
        // Flips mIsTour on each tour tap.
        mIsTour ^= true;
    }

    /**
     * Returns at most the first five favourites of the current mode, e.g. 8 favourites give items
     * 0–4. Returns an empty list while the current mode's favourites are not loaded.
     */
    public List<Listing> getFavShareListings() {
        List<Listing> listings = new ArrayList<>();
        final List<Listing> currentFavs = getCurrentFavs();
        for (int i = 0; currentFavs != null && i < currentFavs.size(); i++) {
            if (i < 5) {
                listings.add(currentFavs.get(i));
            }
        }
        return listings;
    }

    /**
     * Residential mode reads resFavs and any other mode reads comFavs. Either may be null until
     * the favourite details have been fetched.
     */
    private List<Listing> getCurrentFavs() {
        return CREAPreference.getInstance(this).getMode() == CREAPreference.MODE.RESIDENTIAL ? resFavs : comFavs;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up button behaves like the system back button.
        if (id == android.R.id.home) {
            backPressed();
            return true;
        } else if (id == R.id.action_contact_realtors) {

            onContactRealtorMenuClick();
            return true;
        } else if (id == R.id.action_share_listing) {
            onShareMenuClick(mListing.get(mCurrentPosition));
            return true;
        } else if (id == R.id.action_add_property_tour) {

            // The item's checked state tracks whether the current listing is in the property tour.
            // Each tap adds or removes it, swaps the title and logs analytics.
            if (item.isChecked()) {
                Consumer.getCurrent(this).deletePropertyTourListing(this,
                        mListing.get(mCurrentPosition));

                item.setTitle(CREAUtils.getStringByResourceID(this, "2002",
                        R.string.details_property_menu_property_tour));
                item.setChecked(false);

                CREAAnalytics
                        .getInstance(ListedPropertiesActivity.this)
                        .screen("Property removed from Property Tour");
            } else {
                Consumer.getCurrent(this).addPropertyTourListing(this,
                        mListing.get(mCurrentPosition));

                item.setTitle(CREAUtils.getStringByResourceID(this, "1541",
                        R.string.details_property_menu_property_tour_remove));
                item.setChecked(true);

                CREAAnalytics.getInstance(ListedPropertiesActivity.this).event("Property added to Property Tour",
                        "navigation", "click",
                        "listing added to my route planner");
            }

        }
        if(id == R.id.action_view_map) {
            mPropertyDetailsFragment.launchDirections(mCurrentPosition);
            return true;
        }
        if(id == R.id.action_share_lists_with_icon){
            // Outside favourites mode this shares the current listing; in favourites mode it
            // shares up to five current-mode favourites in one email.
            if(!myFavoriteMode)
                onShareMenuClick(mListing.get(mCurrentPosition));
            else
                onShareMenuClick(getFavShareListings());
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateTour() {
    }

    /**
     * Joins listing ids and MLS numbers with commas; for example, ids 11 and 22 give "11,22".
     * Tablets open a dialog fragment and phones start EmailActivity. An empty list starts nothing.
     */
    private void onShareMenuClick(List<Listing> listings) {
        String listingIds = new String();
        String mls = new String();
        for (Listing listing : listings) {
            listingIds = listingIds + listing.Id + ",";
            mls = mls + listing.MlsNumber + ",";
        }
        if (listings != null && listings.size() > 0) {
            // drop the trailing comma
            listingIds = listingIds.substring(0, listingIds.length() - 1);
            mls = mls.substring(0, mls.length() - 1);
            if (CREAUtils.isTablet(this)) {
                FragmentManager fm = getSupportFragmentManager();
                EmailFriendFragment emailFriendFragment = new EmailFriendFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("email_friend", true);
                bundle.putString("email_property_id", listingIds);
                bundle.putString("email_reference_number",
                        mls);
                bundle.putBoolean("favourite_mode", myFavoriteMode);
                emailFriendFragment.setArguments(bundle);
                emailFriendFragment.show(fm, "dialog");
            } else {
                Intent intent = new Intent(ListedPropertiesActivity.this, EmailActivity.class);
                intent.putExtra("email_friend", true);
                intent.putExtra("email_property_id", listingIds);
                intent.putExtra("email_reference_number",
                        mls);
                intent.putExtra("favourite_mode", myFavoriteMode);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
        invalidateOptionsMenu();
    }

    private void closeContactRealtors() {
        // Tablets hide the overlay panel; phones hide the inline panel and restore the title and
        // subtitle saved when it opened.
        if (CREAUtils.isTablet(this)) {
            showTabletContact(false);
        } else {
            mContactRealtorsView.setVisibility(View.GONE);
            mShowingContactRealtors = false;
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mPreviousTitle);
            getSupportActionBar().setSubtitle(mPreviousSubtitle);
            invalidateOptionsMenu();
        }
    }

    /**
     * Handle header and buttons
     */
    private void updateMenuButtons() {
        // When both an organization and a realtor are set, the realtor name is applied last and is
        // the one shown.
        if (mOrganizationId != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setTitle(mOrganizationName);
        }

        if (mRealtorId != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setTitle(mRealtorName);
        }
    }

    private void backPressed() {

        // RESULT_OK is set before any branch runs, so the caller gets it whether the activity
        // finishes now or after the expired prompt.
        setResult(RESULT_OK);

        // In tablet landscape, back first closes the contact panel. After that, any expired
        // favourite in either mode shows the prompt, guests included; otherwise the activity
        // finishes.
        if (CREAUtils.isTabletLandscape(this)) {

            if (mShowingContactRealtors) {
                showTabletContact(false);
            } else {
                if (expiredComFavs != null && expiredComFavs.size() > 0) {

                    showExpiredPrompt();
                } else if (expiredResFavs != null && expiredResFavs.size() > 0) {

                    showExpiredPrompt();
                } else {
                    finish();
                }

                if (!mAnimationTransition) {
                    overridePendingTransition(0, 0);
                }
            }
        } else {
            // On phones and tablet portrait, back first closes the contact panel.
            if (mShowingContactRealtors) { // we are showing contact realtors

                if (CREAUtils.isTabletPortrait(this)) {
                    showTabletContact(false); // hide contact realtors
                } else {
                    closeContactRealtors();
                }

            } else {
                // Null pointer catch //
                if (mPropertiesListFragment == null) {
                    finish();
                }

                // Close the activity if in pure list mode 
                else if (mPropertiesListFragment.isVisible()) {
                    if (expiredComFavs != null && expiredComFavs.size() > 0) {
                        if (!Consumer.getCurrent(this).isGuest()) {
                            showExpiredPrompt();
                        } else {
                            deleteExpiredListingsAndFinish();
                        }
                    } else if ((expiredResFavs == null || expiredResFavs.size() <= 0) && mJumpToDetails) {
                        finish();
                    } else if (expiredResFavs != null && expiredResFavs.size() > 0) {
                        if (!Consumer.getCurrent(this).isGuest()) {
                            showExpiredPrompt();
                        } else {
                            deleteExpiredListingsAndFinish();
                        }
                    } else {
                        finish();
                    }


                } else {

                    // From the details pager, a launch that opened straight into details finishes.
                    // Otherwise the list comes back and the title is reset by mode, then by
                    // organization, then by realtor, then to the default.
                    if (mJumpToDetails) {
                        finish();
                    } else {
                        mPropertiesListFragment.hideLoadingAtBegining();
                        showPropertyList();
                        hideTooltip();
                        try {
                            if (myStuffMode && !myFavoriteMode) {
                                getSupportActionBar().setTitle(
                                        CREAUtils.getStringByResourceID(this, "1699",
                                                R.string.recently_viewed_title));
                                getSupportActionBar().setSubtitle("");
                            } else if (myStuffMode && myFavoriteMode) {
                                getSupportActionBar().setTitle(
                                        CREAUtils.getStringByResourceID(this, "2364",
                                                R.string.favourite_title));
                                getSupportActionBar().setSubtitle("");
                            } else if (mOrganizationName != null) {
                                getSupportActionBar().setTitle(
                                        mOrganizationName);
                                getSupportActionBar().setSubtitle("");

                            } else if (mRealtorName != null) {
                                getSupportActionBar().setTitle(
                                        mRealtorName);
                                getSupportActionBar().setSubtitle("");

                            } else {
                                getSupportActionBar().setTitle(
                                        CREAUtils.getStringByResourceID(this, "2250", R.string.listed_properties_title));
                                getSupportActionBar().setSubtitle("");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mShowingDetailsPage) {
                            mShowingDetailsPage = false;
                        }
                        invalidateOptionsMenu();
                    }
                }
            }
        }
    }

    /**
     * The prompt can't be dismissed, so one of its two buttons must be chosen. Yes emails the
     * notes first, and deletion then happens in onActivityResult with STATUS_NOTES_EXPORTED. No
     * deletes and finishes at once.
     */
    private void showExpiredPrompt() {

        new MaterialDialog.Builder(this)
                .title(CREAUtils.getStringByResourceID(this, "4163"))
                .content(CREAUtils.getStringByResourceID(this, "2616"))
                .positiveColorRes(R.color.colorAccent).negativeColor(Color.GRAY).itemColor(Color.GRAY)
                .positiveText(CREAUtils.getStringByResourceID(this, "4166", R.string.yes))
                .negativeText(CREAUtils.getStringByResourceID(this, "2604", R.string.no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final @NonNull MaterialDialog dialog, final @NonNull DialogAction which) {
                        showExportNoteShare();
                    }
                })
                .cancelable(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final @NonNull MaterialDialog dialog, final @NonNull DialogAction which) {
                        deleteExpiredListingsAndFinish();
                    }
                }).show();

    }

    /**
     * Collects expired favourites of both modes, but only those with a note go into the email. The
     * body is the mode's intro text followed by an id line and a note line for each favourite. The
     * keyboard is hidden before leaving, and the STATUS_NOTES_EXPORTED result then triggers
     * deletion.
     */
    private void showExportNoteShare() {
        List<Favourite> expiredFavs = new ArrayList<>();
        if (expiredResFavs != null) {
            expiredFavs.addAll(expiredResFavs);
        }

        if (expiredComFavs != null) {
            expiredFavs.addAll(expiredComFavs);
        }

        // The intro text follows the current mode, even though expired favourites of both modes
        // are listed in the body.
        String content = CREAUtils.getStringByResourceID(this, CREAPreference.getInstance(this).getMode() == CREAPreference.MODE.RESIDENTIAL ? "4183" : "4184");
        StringBuilder emailString = new StringBuilder();
        emailString.append(content);

        Consumer consumer = Consumer.getCurrent(this);
        for (Favourite fav : expiredFavs) {
            Note note = consumer.getNoteForListingId(fav.id);
            if (note != null) {
                // Each noted favourite adds a newline, its id, a newline, its note and a newline;
                // for example, id 42 with note "Call back" adds "\n42\nCall back\n".
                emailString.append("\n" + fav.id + "\n" + note.note + "\n");
            }
        }

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "REALTOR.ca Notes");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailString.toString());
        emailIntent.setType("text/plain");
        View view = getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        startActivityForResult(emailIntent, CreaConstants.STATUS_NOTES_EXPORTED);
    }

    /**
     * Both expired lists must be non-null, as prepFavsForDisplay sets them, because addAll of null
     * throws. Removal works on a copy of the favourites, since removing from the list being
     * iterated would throw. Matches use Favourite.equals, then the result is saved locally,
     * synced, and the activity finishes.
     */
    private void deleteExpiredListingsAndFinish() {

        Consumer consumer = Consumer.getCurrent(this);
        List<Favourite> updatedFavourites = new ArrayList<>(consumer.user.Favourites);
        List<Favourite> favsToDelete = new ArrayList<>();
        favsToDelete.addAll(expiredResFavs);
        favsToDelete.addAll(expiredComFavs);

        for (Favourite currentFav : consumer.user.Favourites) {
            for (Favourite selectedFav : favsToDelete) {
                if (currentFav.equals(selectedFav)) {
                    updatedFavourites.remove(currentFav);
                }
            }
        }
        consumer.user.Favourites = updatedFavourites;
        consumer.save(this);
        consumer.syncFavouritesData(this);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only STATUS_SORT and STATUS_POSITION are saved, and both are read back in onCreate.
        outState.putInt(STATUS_SORT, mSortType);
        outState.putInt(STATUS_POSITION, mCurrentPosition);
        closingActivity = true;
        super.onSaveInstanceState(outState);
    }

    private void deleteAllTombstoneListings(List<Listing> listings) {
        // Removes the dead listings among these from the local listing database.
        ListingDatabaseUtils.deleteDeadListings(this, listings);
    }

    @Override
    public void RequestNextPage() {
        // A next page is fetched only after a first response exists and while the current page is
        // below the total page count. For example, page 2 of 5 requests page 3, while page 5 of 5
        // requests nothing.
        if (listingSearchParameters != null && listingSearchResponse != null
                && listingSearchParameters.getCurrentPage() < listingSearchResponse.Paging.TotalPages) {
            listingSearchParameters.setCurrentPage(listingSearchParameters.getCurrentPage() + 1);
            listingSearchRequest.setListingSearchParameters(listingSearchParameters);

            loadingView.setVisibility(View.VISIBLE);
            listingSearchRequest.request(this, new ListingSearchResponseListener(),
                    new APIResponseErrorListener() {
                        @Override
                        public void onError(final boolean isHandledGlobally, final String msg, final int errorCode, final String response) {
                        }
                    }, this);
        }
    }

    @Override
    public boolean RequestFirstPage(final String sort, final String order) {
        // Clearing the response stops RequestNextPage until the new first page arrives, and
        // clearing mListing keeps new results from being appended to the old order. Returns false
        // when performSearch never ran, as in list launches, because listingSearchRequest is
        // created only there.
        listingSearchResponse = null;
        if (listingSearchParameters != null && listingSearchRequest != null) {
            mListing = new ArrayList<Listing>();
            listingSearchParameters.setCurrentPage(1);
            listingSearchParameters.setSortBy(sort);
            listingSearchParameters.setSortOrder(order);
            listingSearchRequest.setListingSearchParameters(listingSearchParameters);
            listingSearchRequest.request(this, new ListingSearchResponseListener(),
                    new APIResponseErrorListener() {
                        @Override
                        public void onError(final boolean isHandledGlobally, final String msg, final int errorCode, final String response) {
                        }
                    }, this);
            return true;
        }
        return false;
    }

    /**
     * Outside tablet landscape, returns to the list and restores the mode title.
     */
    public void invisibleBottomBar() {
        if (!CREAUtils.isTabletLandscape(this)) {
            showPropertyList();
            if (myStuffMode && !myFavoriteMode) {
                getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1699", R.string.recently_viewed_title));
                getSupportActionBar().setSubtitle("");
            } else if (myStuffMode && myFavoriteMode) {
                getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2364", R.string.favourite_title));
                getSupportActionBar().setSubtitle("");
            }
        }
    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof SyncModel.SyncEvent) {
            SyncModel.SyncEvent syncEvent = (SyncModel.SyncEvent) event;
            // A sync event with code -1 shows a localized message from the resource database, if
            // that resource exists.
            if (event.getCode() == -1) {
                Resource r = ResourceDatabaseUtils.getResourceById(getApplicationContext(), "4173");
                if (r != null) {
                    Toast.makeText(getApplicationContext(), r.Value, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (event instanceof CREAPreference.PrefUpdatedEvent &&
                ((CREAPreference.PrefUpdatedEvent) event).getData().equals("app_mode_residential")) {
            onModeUpdated();
        }
    }

    private void onModeUpdated() {
        // Both modes reload through loadPropertyDetails, which reads the current mode itself.
        switch (CREAPreference.getInstance(this).getMode()) {
            case RESIDENTIAL:
                loadPropertyDetails();
                break;
            case COMMERCIAL:
                loadPropertyDetails();
                break;
        }
    }

    @Override
    public void onDirectionsClicked(Listing listing, int position) {
        // NOT USED
    }

    @Override
    public void onMapClick(Listing listing) {
        // NOT USED
    }

    /**
     * Handles both first and later search pages, and ignores responses that arrive while the
     * activity is finishing.
     */
    private class ListingSearchResponseListener implements APIResponseListener {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {
                JsonParser parser = new JsonParser(ListingSearchResponse.class, CREAUtils.getDateFormat(ListedPropertiesActivity.this));
                listingSearchResponse = (ListingSearchResponse) parser.parse(response);
                Logger.json(response);

                if (mPropertiesListFragment != null && listingSearchResponse.Results != null) {

                    // Results are appended, so mListing accumulates every page fetched so far, and
                    // the list fragment receives the whole list.
                    mListing.addAll(listingSearchResponse.Results);

                    mPropertiesListFragment.onResultsCompleteSorted(listingSearchResponse, mListing, 0, mListing.size());
                    loadingView.setVisibility(View.GONE);

                    if (mPropertyDetailsFragment != null && mPropertyDetailsFragment.isAdded()) {
                        mPropertyDetailsFragment.notifyDataSetChanged();
                    }

                    // The pager is rebuilt so it includes the pages just added.
                    initPagerFragment();
                }
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
