/*
 * Shows the user's saved searches and starts a listing search from one of them. onCreate builds
 * the residential/commercial tab pager and puts a SavedSearchFragment, with "my_stuff_mode" set,
 * into the list container. On a tablet in landscape it also adds a SearchFilterFragment and looks
 * up the filter button, name label and empty/content views. Clicking a saved search either loads
 * its filter into that side panel for editing, or, on other layouts, opens SearchListingsActivity
 * with it at once. selectedSearch is the state these paths share: performSearch only starts a
 * search after a saved search has been clicked.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.TabResComAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.SavedSearchFragment;
import ca.solredor.realtor.fragments.SearchFilterFragment;
import ca.solredor.realtor.interfaces.ListingSearchInterface;
import ca.solredor.realtor.interfaces.OnSearchLocationClickedListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.crittercism.app.Crittercism;

public class SavedSearchActivity extends BaseActivity implements OnSearchLocationClickedListener, ListingSearchInterface {

    private static String TAG = SavedSearchActivity.class.getSimpleName();
    private ViewPager filterResComViewPager;
    private SlidingTabLayout residentialCommercialSlidingTabLayout;
    private TextView selectedSearchName;
    private Button searchFilter;
    private View contentView;
    private View emptyView;
    private SearchFilterFragment filterFragment;
    /**
     * Set by onSavedSearchClicked and returned by getCurrentSearch; while it is still null,
     * performSearch(SearchFilter) logs an error and does nothing.
     */
    private Search selectedSearch = null;
    private SlidingTabLayout mResComTab;
    private ViewPager mResComViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_search);
        CREAAnalytics.getInstance(this).screen("My Saved Searches");
        setTitle(CREAUtils.getStringByResourceID(this, "750"));
        // initView must run first, because initListeners attaches listeners to mResComViewPager
        // and, on tablet landscape, to searchFilter, and both are only looked up in initView.
        initView();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Crittercism.leaveBreadcrumb("Saved Search");
    }

    private void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        mResComViewPager = (ViewPager)findViewById(R.id.saved_search_rescom_pager);
        mResComViewPager.setAdapter(new TabResComAdapter(this, getSupportFragmentManager()));
        mResComTab = (SlidingTabLayout) findViewById(R.id.saved_search_rescom_tabs);

        mResComTab.setDistributeEvenly(true);
        mResComTab.setViewPager(mResComViewPager);

        // The opening tab follows the stored mode: COMMERCIAL opens page 1 and any other mode
        // opens page 0.
        mResComViewPager.setCurrentItem(CREAPreference.getInstance(this).getMode() == CREAPreference.MODE.COMMERCIAL ? 1 : 0);

        Fragment savedSearchFragment = new SavedSearchFragment();
        Bundle savedSearchBundle = new Bundle();
        savedSearchBundle.putBoolean("my_stuff_mode", true);
        savedSearchFragment.setArguments(savedSearchBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.saved_search_list_fragment_container, savedSearchFragment);

        // The filter fragment exists only on tablet landscape; on other layouts filterFragment
        // stays null and the filter container is left empty.
        if (CREAUtils.isTabletLandscape(this)) {
            filterFragment= new SearchFilterFragment();
            transaction.replace(R.id.filter_container, filterFragment);
        }

        transaction.commit();

        // On other layouts searchFilter, selectedSearchName, contentView and emptyView are never
        // looked up and stay null, so every use of them sits behind the same isTabletLandscape
        // check.
        if (CREAUtils.isTabletLandscape(this)) {
            initTabletView();
        }
    }

    /**
     * This looks up the same tab and pager ids as initView and gives the pager a second, fresh
     * TabResComAdapter, so filterResComViewPager and mResComViewPager refer to the same view.
     */
    private void initTabletView() {

        residentialCommercialSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.saved_search_rescom_tabs);
        residentialCommercialSlidingTabLayout.setDistributeEvenly(true);

        filterResComViewPager = (ViewPager)findViewById(R.id.saved_search_rescom_pager);
        filterResComViewPager.setAdapter(new TabResComAdapter(this, getSupportFragmentManager()));


        residentialCommercialSlidingTabLayout.setViewPager(filterResComViewPager);

        // Same page mapping as initView, written with the condition inverted.
        filterResComViewPager.setCurrentItem(CREAPreference.getInstance(this).getMode() != CREAPreference.MODE.COMMERCIAL ? 0 : 1);

        searchFilter = (Button) findViewById(R.id.filter_search);
        selectedSearchName = (TextView) findViewById(R.id.saved_search_name);
        contentView = findViewById(R.id.content_view);
        emptyView = findViewById(R.id.view_saved_searches_details_empty);
    }

    private void initListeners() {
        if (CREAUtils.isTabletLandscape(this)) {
            searchFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A filter that fails isValid, or a missing fragment, only logs; no search is
                    // started.
                    if (filterFragment != null && filterFragment.isValid()) {
                        SearchFilter searchFilter = filterFragment.getFilter();
                        performSearch(searchFilter);
                    } else {
                        Log.e(TAG, "unable to access filter fragment");
                    }
                }
            });
        }

        mResComViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page position is turned back into a mode: a position equal to RESIDENTIAL's
                // value stores residential, and any other position stores commercial.
                CREAPreference.getInstance(SavedSearchActivity.this).setMode(position == CREAPreference.MODE.RESIDENTIAL.getValue() ? CREAPreference.MODE.RESIDENTIAL : CREAPreference.MODE.COMMERCIAL);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onSearchLocationClicked(Search search) {

    }

    @Override
    public void onSavedSearchClicked(Search search) {
        // The search is recorded before branching so that a later click on the filter button in
        // performSearch can reuse it.
        selectedSearch = search;
        if (CREAUtils.isTabletLandscape(this)) {
            // In the tablet branch only the name label and the side filter are updated; the search
            // waits until the filter button is pressed.
            selectedSearchName.setText(search.searchName);
            if (filterFragment!= null) {
                this.filterFragment.setFilter(search.searchFilter);
            }
        } else {
            // On other layouts the saved filter is passed through setSearchFilter into a new
            // SearchFilter, which replaces the search's own filter before the listings screen is
            // opened.
            SearchFilter filter = new SearchFilter();
            filter.setSearchFilter(selectedSearch.searchFilter);
            selectedSearch.searchFilter = filter;
            startSearch(selectedSearch);
        }
    }

    private void startSearch(Search search) {
        Intent i = new Intent(this, SearchListingsActivity.class);
        // The Search object is sent under "start_search" with "search_mode" set to "SAVED", so it
        // must be Parcelable or Serializable for this putExtra overload.
        i.putExtra("start_search", search);
        i.putExtra("search_mode", "SAVED");
        startActivity(i);
    }

    @Override
    public void performSearch(double latitudeMin, double latitudeMax, double longitudeMin, double longitudeMax, double latitude, double longitude, int zoom) {
        // Searching by coordinates is not supported here; the call only logs an error.
        Log.e(TAG, "SavedSearchActivity doesn't implement performSearch using coordinates");
    }


    @Override
    public void performSearch(SearchFilter filter) {
        if (selectedSearch == null) {
            Log.e(TAG, "no saved search selected");
            return;
        }
        // The filter edited in the side panel is placed into a new SearchFilter that overwrites
        // selectedSearch.searchFilter, so the selected Search object itself is changed before it
        // is sent.
        SearchFilter realFilter = new SearchFilter();
        realFilter.setSearchFilter(filter);
        selectedSearch.searchFilter = realFilter;
        startSearch(selectedSearch);
    }

    @Override
    public Search getCurrentSearch() {
        return selectedSearch;
    }

    /**
     * Only on tablet landscape does this show exactly one of the empty view and the content view;
     * on other layouts those views are null and the call does nothing.
     */
    public void setEmptyView(boolean empty) {
        if (CREAUtils.isTabletLandscape(this)) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            contentView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finish the item is still passed to super, and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);

        if (event instanceof CREAPreference.PrefUpdatedEvent) {
            // A preference update whose data equals "app_mode_residential" is only logged; the
            // tabs are not changed.
            if (((CREAPreference.PrefUpdatedEvent) event).getData().equals("app_mode_residential")) {
                Log.i(TAG, "app mode changed");
            }
        }
    }
}
