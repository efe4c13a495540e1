/*
 * Runs a two-tab search screen for realtors and offices, turning the form values passed to its
 * search methods into request parameters and sending at most one request at a time. Each reply is
 * parsed and either opens a results activity or shows a dialog. The shared mDoingSearch flag gates
 * both kinds of search, and the pager adapter gives the reply and error callbacks the live tab
 * fragments so they can stop their loading state. On tablets the screen also hosts a My Stuff
 * panel that overlays the content and swaps the support action bar. On phones that menu action
 * starts a separate activity instead.
 */
package ca.solredor.realtor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import ca.solredor.creaservice.core.requests.OfficesSearchRequest;
import ca.solredor.creaservice.core.requests.RealtorsSearchRequest;
import ca.solredor.creaservice.core.responses.OfficesSearchResponse;
import ca.solredor.creaservice.core.responses.RealtorsSearchResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.fragments.MyStuffFragment;
import ca.solredor.realtor.fragments.SearchOfficesFragment;
import ca.solredor.realtor.fragments.SearchRealtorsFragment;
import ca.solredor.realtor.interfaces.OfficesSearchInterface;
import ca.solredor.realtor.interfaces.RealtorsSearchInterface;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crittercism.app.Crittercism;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;

/**
 * Implements both search interfaces, so either tab can start a search through this activity;
 * because both perform methods check the same flag, a realtor search in flight also blocks an
 * office search and the reverse.
 */
public class SearchRealtorsActivity extends NavigationActivity implements RealtorsSearchInterface, OfficesSearchInterface {

    /**
     * True from showMyStuff(true) until showMyStuff(false); it decides whether the menu is
     * inflated, what the home button does and what back does.
     */
    private boolean mShowingMyStuff;
    private static String TAG = "SearchRealtorsActivity";

    /**
     * Kept as a field so the response and error listeners can reach the current tab fragments
     * through its public fields.
     */
    private SearchRealtorsPagerAdapter mAdapterViewPager;

    /**
     * These three panel fields, and mMyStuffToolbar, are assigned only on tablets in initView and
     * stay null on phones, so any code that touches them must be guarded by a tablet check.
     */
    private RelativeLayout myStuffContainer;
    private RelativeLayout myStuffBackDimer;
    private Fragment myStuffFragment;

    // parameters for the search service requests
    private RealtorsSearchRequest.RealtorsSearchParameters realtorsSearchParameters = new RealtorsSearchRequest().new RealtorsSearchParameters();
    /**
     * Both parameter objects are replaced with fresh instances at the start of each search, so a
     * field left empty this time does not keep a value from the previous search.
     */
    private OfficesSearchRequest.OfficesSearchParameters officesSearchParameters = new OfficesSearchRequest().new OfficesSearchParameters();

    /**
     * Set once a request has been issued and cleared by its response or error listener; while it
     * is true, calls to either perform method return without doing anything.
     */
    private boolean mDoingSearch;

    /**
     * mToolbar is the normal action bar; mMyStuffToolbar takes its place while the tablet panel is
     * shown.
     */
    private Toolbar mToolbar;
    private Toolbar mMyStuffToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up the toolbar, drawer, pager and
        // panel views in it.
        setContentView(R.layout.activity_search_realtors);
        setTitle(CREAUtils.getStringByResourceID(this, "683"));
        initView();

        // Landscape tablets use a different root view id, so the keyboard-hiding listeners are
        // installed from whichever root the current layout contains.
        if (CREAUtils.isTabletLandscape(this))
            setupUI(findViewById(R.id.activity_search_realtors_top_layout_id_land));
        else
            setupUI(findViewById(R.id.activity_search_realtors_top_layout_id));

    }

    /**
     * Set up global on touch listener
     *
     * @param view
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Each view holds only one touch listener, so this replaces any touch listener set
            // earlier on these views, including ones set during initView.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboad(SearchRealtorsActivity.this, v);
                    // Returning false leaves the touch unconsumed, so clicks, scrolling and the
                    // view's own handling still run after the keyboard is hidden.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // ViewGroups also pass the EditText check above and get the listener themselves before
            // their children are visited; recursion depth follows the depth of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Records a breadcrumb each time the screen comes to the front, not only on first
        // creation.
        Crittercism.leaveBreadcrumb("REALTOR® search");


    }

    public void onPause() {
        super.onPause();

    }


    /**
     * Init view
     */
    private void initView() {

        mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        if (null != mToolbar) {
            setSupportActionBar(mToolbar);
        }
        // mDrawerLayout is assigned here and later read by setDrawer, onPrepareOptionsMenu and the
        // feedback action.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
        // The drawer toggle is built on the toolbar, so it is set up only when both the drawer and
        // the toolbar exist.
        if (mDrawerLayout != null && mToolbar != null) {
            mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            setDrawer();
        }
        // ViewPager
        ViewPager vpPager = (ViewPager) findViewById(R.id.pager);
        // Uses the support fragment manager, which also holds the tablet My Stuff fragment added
        // below.
        mAdapterViewPager = new SearchRealtorsPagerAdapter(getSupportFragmentManager(), this);
        vpPager.setAdapter(mAdapterViewPager);
        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the
        // ViewPager has had it's PagerAdapter set.
        SlidingTabLayout tabsStrip = (SlidingTabLayout) findViewById(R.id.search_sliding_tabs);

        // On landscape tablets tabs keep their natural width; elsewhere they share the strip width
        // equally.
        if (CREAUtils.isTabletLandscape(this))
            tabsStrip.setDistributeEvenly(false);
        else
            tabsStrip.setDistributeEvenly(true);

        tabsStrip.setViewPager(vpPager);
        // All three callbacks are empty, so page changes trigger no extra work here.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

            }

        });

        //MY STUFF
        if (CREAUtils.isTablet(this)) {
            // Tablet-only setup; the panel starts in whatever visibility the layout gives it and
            // is then shown or hidden by showMyStuff and the drawer listener.
            myStuffContainer = (RelativeLayout) findViewById(R.id.my_stuff_fragment_container);
            myStuffBackDimer = (RelativeLayout) findViewById(R.id.back_dim_layout);
            myStuffFragment = new MyStuffFragment();

            // The fragment is placed once at startup; showing or hiding the panel only changes
            // view visibility and never replaces the fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.my_stuff_fragment_container, myStuffFragment).commit();
            mMyStuffToolbar = (Toolbar) findViewById(R.id.realtor_toolbar_stuff);
            // The title comes from a resource lookup by string ID, with the string resource as
            // fallback.
            mMyStuffToolbar.setTitle(CREAUtils.getStringByResourceID(this, "1665", R.string.my_stuff_title));

        }

    }

    /**
     * Set drawer
     */
    private void setDrawer() {

        // Ties the drawer to the toolbar's navigation icon, so a tap on that icon opens or closes
        // the drawer.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, /*
                                                                         * host Activity
																		 */
                mDrawerLayout, /* DrawerLayout object */
                mToolbar, R.string.app_name, /*
											 * "open drawer" description for accessibility
											 */
                R.string.app_name /*
								 * "close drawer" description for accessibility
								 */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Invalidating the menu makes the framework call onPrepareOptionsMenu again with
                // the new drawer state.
                SearchRealtorsActivity.this.invalidateOptionsMenu(); // creates
                // call
                // to
                // onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                SearchRealtorsActivity.this.invalidateOptionsMenu(); // creates
                // call
                // to
                // onPrepareOptionsMenu()
                if (getCurrentFocus() != null) {
                    Utils.hideKeyboad(SearchRealtorsActivity.this, getCurrentFocus());
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

                // On tablets, any change in drawer state hides the My Stuff container and its dim
                // layer.
                if (CREAUtils.isTablet(SearchRealtorsActivity.this)) {
                    myStuffContainer.setVisibility(View.GONE);
                    myStuffBackDimer.setVisibility(View.GONE);
                }

            }
        };

        // The drawer keeps one listener set this way, so calling setDrawer again from
        // showMyStuff(false) replaces the old toggle instead of adding a second one.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Brings the navigation icon in line with the drawer's current open or closed state; this
        // is needed after the action bar has been set again.
        mDrawerToggle.syncState();
    }


    /**
     * Must be called only on tablets, where initView assigned the container, the dim layer and the
     * second toolbar.
     */
    private void showMyStuff(boolean isShowing) {
        if (isShowing) {
            myStuffContainer.setVisibility(View.VISIBLE);
            myStuffBackDimer.setVisibility(View.VISIBLE);
            mMyStuffToolbar.setVisibility(View.VISIBLE);
            mShowingMyStuff = true;
            // setSupportActionBar gives a new action bar, so the display options must be set again
            // after it.
            setSupportActionBar(mMyStuffToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else {
            myStuffContainer.setVisibility(View.GONE);
            myStuffBackDimer.setVisibility(View.GONE);
            mMyStuffToolbar.setVisibility(View.GONE);
            mShowingMyStuff = false;
            // Restoring the main toolbar drops the toggle's link to it, so setDrawer rebuilds the
            // toggle and syncs its icon.
            setSupportActionBar(mToolbar);
            setDrawer();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu; the My Stuff item is always hidden here, and the
        // feedback item is also hidden when the panel is closed and a drawer exists.
        MenuItem searchItem = menu.findItem(R.id.action_my_stuff);
        searchItem.setVisible(false);
        if (!mShowingMyStuff && mDrawerLayout != null) {
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(GravityCompat.START);
            MenuItem item = menu.findItem(R.id.action_feedback);
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // While the panel is shown the menu is left empty; when it closes, the menu is inflated
        // again from menu_home.
        if (!mShowingMyStuff) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() == R.id.action_feedback) {
                    View actionView = menuItem.getActionView();

                    // An item drawn with a custom action view does not reach onOptionsItemSelected
                    // by itself, so its clicks are forwarded by hand.
                    if (actionView != null) {
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onOptionsItemSelected(menuItem);
                            }
                        });
                    }
                }

            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_my_stuff) {
            // On tablets the panel is toggled by checking the container's visibility rather than
            // mShowingMyStuff.
            if (CREAUtils.isTablet(this)) {
                if (myStuffContainer.getVisibility() == View.GONE)
                    showMyStuff(true);
                else
                    showMyStuff(false);
            } else {
                Intent myStuff = new Intent(this, MyStuffActivity.class);
                startActivity(myStuff);
            }
            // Only the My Stuff branch returns here; feedback and home also fall through to the
            // superclass handler.
            return true;
        } else if (id == R.id.action_feedback) {
            // The drawer is closed before feedback starts, so it is not left open behind the
            // feedback flow.
            mDrawerLayout.closeDrawers();
            CREAUtils.sendFeedback(this);
        } else if (id == android.R.id.home && mShowingMyStuff) {
            showMyStuff(false);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes the panel; otherwise it finishes the activity directly, whatever state the
     * drawer is in.
     */
    public void onBackPressed() {
        if (mShowingMyStuff) {
            showMyStuff(false);
        } else {
            finish();
        }
    }

    /**
     * Static, so the adapter holds no hidden reference to the activity; it holds only the Context
     * passed in.
     */
    public static class SearchRealtorsPagerAdapter extends FragmentPagerAdapter {


        /**
         * Must match the lengths of both title arrays and the cases in getItem; position 2 would
         * return null and overrun both arrays.
         */
        private static int NUM_ITEMS = 2;
        private int[] titles = {R.string.search_realtors_realtor_tab, R.string.search_realtors_office_tab};
        /**
         * Parallel to titles: entry i is the lookup ID for tab i, with titles[i] as its fallback.
         */
        private String[] titles_resourceID = {"2278", "535"};
        private Context mContext;
        public SearchRealtorsFragment mRealtorsFragment;
        public SearchOfficesFragment mOfficeFragment;


        public SearchRealtorsPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            mContext = context;
            // Each fragment is created once per adapter and returned from getItem. instantiateItem
            // updates the public fields so they point at the fragment shown in that tab.
            mRealtorsFragment = new SearchRealtorsFragment();
            mOfficeFragment = new SearchOfficesFragment();
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the fragment manager can return a restored fragment
            // instead of calling getItem; keeping the fields in step makes the search callbacks
            // reach the fragment actually on screen.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof SearchRealtorsFragment)
                mRealtorsFragment = (SearchRealtorsFragment) item;
            else if (position == 1 && item instanceof SearchOfficesFragment)
                mOfficeFragment = (SearchOfficesFragment) item;
            return item;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            switch (position) {
                case 0: // Realtor
                    return mRealtorsFragment;
                case 1: // Offices
                    return mOfficeFragment;
                default:
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be 0 or 1 to index both arrays; the looked-up title is shown in upper
            // case.
            return CREAUtils.getStringByResourceID(mContext, titles_resourceID[position], titles[position]).toUpperCase();
        }

    }

    @Override
    public void performRealtorsSearch(String realtorName) {

    }

    /**
     * Empty strings skip their setter, and a provinceId of 0 means no province; null strings would
     * throw on isEmpty, so callers must pass non-null values. For example ("Ann", "", "", 0, "",
     * false) sets only the first name, the culture ID and the CCC member flag.
     */
    @Override
    public void performRealtorsSearch(String firstName, String lastName, String location, int provinceId, String companyName, boolean ccComember) {

        if (!mDoingSearch) {

            realtorsSearchParameters = new RealtorsSearchRequest().new RealtorsSearchParameters();

            if (!firstName.isEmpty()) {
                realtorsSearchParameters.setFirstName(firstName);
            }

            if (!lastName.isEmpty()) {
                realtorsSearchParameters.setLastName(lastName);
            }

            if (!location.isEmpty()) {
                realtorsSearchParameters.setCity(location);
            }

            if (provinceId != 0) {
                realtorsSearchParameters.setProvinceIDs(Integer.toString(provinceId));
            }

            if (!companyName.isEmpty()) {
                realtorsSearchParameters.setCompanyName(companyName);
            }

            // The culture ID is the stored default language index plus one, sent as text: an index
            // of 0 is sent as "1".
            realtorsSearchParameters.setCultureId(String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1));
            realtorsSearchParameters.setCccMember(ccComember);


            RealtorsSearchRequest searchRequest = new RealtorsSearchRequest();
            searchRequest.setRealtorsSearchParameters(realtorsSearchParameters);

            // On error the realtor tab's loading state is turned off and the gate reopens; the
            // error arguments are not used.
            searchRequest.request(this, new RealtorsSearchResponseListener(), new APIResponseErrorListener() {
                @Override
                public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                    mAdapterViewPager.mRealtorsFragment.setLoadingLayoutState(false);
                    mDoingSearch = false;

                }
            }, this);
            // The flag is set after request() returns and stays true until one of the two
            // listeners runs.
            mDoingSearch = true;


        }
    }

    /**
     * Parses the reply, logs the raw JSON, stops the realtor tab's loading state, then picks one
     * of four outcomes from Results and Paging.
     */
    private class RealtorsSearchResponseListener implements APIResponseListener {
        @Override
        public void onResponse(String response) {

            RealtorsSearchResponse resp = (RealtorsSearchResponse) new JsonParser(RealtorsSearchResponse.class, CREAUtils.getDateFormat(SearchRealtorsActivity.this)).parse(response);
            Logger.json(response);
            mAdapterViewPager.mRealtorsFragment.setLoadingLayoutState(false);

            if (resp.Results != null && resp.Results.size() > 0) {


                // With limit L and TotalRecords of L+1, the too-many dialog is shown even though
                // Results has entries; when Paging is null, any non-empty result list opens the
                // browser.
                if (resp.Paging != null && resp.Paging.TotalRecords > getResources().getInteger(R.integer.realtor_search_limit)) {
                    // too Much results message
                    new MaterialDialog.Builder(SearchRealtorsActivity.this)
                            .content(CREAUtils.getStringByResourceID(SearchRealtorsActivity.this, "2293", R.string.search_much_results))
                            .positiveText(R.string.ok)
                            .show();
                } else {
                    Intent browser = new Intent(SearchRealtorsActivity.this, BrowseRealtorsActivity.class);
                    // Copied into an ArrayList because the extra requires one; the results screen
                    // reads them under the key "listing".
                    browser.putParcelableArrayListExtra("listing", new ArrayList<>(resp.Results));
                    startActivity(browser);

                }
            } else {
                // An empty result list shows the no-results dialog only when Paging reports zero
                // records; with no Paging, or a nonzero total, nothing is shown.
                if (resp.Paging != null && resp.Paging.TotalRecords == 0) {
                    // No search results message
                    new MaterialDialog.Builder(SearchRealtorsActivity.this)
                            .content(CREAUtils.getStringByResourceID(SearchRealtorsActivity.this, "2294", R.string.search_no_results))
                            .positiveText(R.string.ok)
                            .show();
                }
            }
            // Reopens the gate only after the outcome has been handled.
            mDoingSearch = false;

        }
    }

    @Override
    public void clearRealtorSearchFields() {

    }

    @Override
    public void clearOfficeSearchFields() {

    }


    @Override
    public void performOfficesSearch(String name, String location, int provinceId, String postalCode) {
        // Checks the same gate as the realtor search, so only one search of either kind runs at a
        // time.
        if (!mDoingSearch) {
            officesSearchParameters = new OfficesSearchRequest().new OfficesSearchParameters();

            if (!name.isEmpty()) {
                officesSearchParameters.setName(name);
            }

            // POSTAL CODE
            if (!postalCode.isEmpty()) {
                // Spaces are removed before sending, so "A1B 2C3" is sent as "A1B2C3".
                officesSearchParameters.setPostalCode(postalCode.replace(" ", ""));
            }

            // CITY
            if (!location.isEmpty()) {
                officesSearchParameters.setCity(location);
            }

            if (provinceId != 0) {
                officesSearchParameters.setProvinceIDs(Integer.toString(provinceId));
            }

            // Same culture ID rule as the realtor search: the stored language index plus one.
            officesSearchParameters.setCultureId(String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1));

            OfficesSearchRequest officesSearchRequest = new OfficesSearchRequest();
            officesSearchRequest.setOfficesSearchParameters(officesSearchParameters);
            officesSearchRequest.request(this, new OfficesSearchResponseListener(), new APIResponseErrorListener() {
                @Override
                public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                    // Mirrors the realtor error path, but stops the loading state of the office
                    // tab.
                    mAdapterViewPager.mOfficeFragment.setLoadingLayoutState(false);
                    mDoingSearch = false;
                }
            }, this);

            // As in the realtor search, the flag is set after the request is issued and cleared by
            // a listener.
            mDoingSearch = true;

        }
    }


    /**
     * Follows the same four outcomes as the realtor listener, but acts on the office tab and
     * office results.
     */
    private class OfficesSearchResponseListener implements APIResponseListener {

        @Override
        public void onResponse(String response) {

            OfficesSearchResponse resp = (OfficesSearchResponse) new JsonParser(OfficesSearchResponse.class, CREAUtils.getDateFormat(SearchRealtorsActivity.this)).parse(response);
            Logger.json(response);
            mAdapterViewPager.mOfficeFragment.setLoadingLayoutState(false);
            if (resp.Results != null && resp.Results.size() > 0) {


                // Office results are compared against the same realtor_search_limit value as
                // realtor results.
                if (resp.Paging != null && resp.Paging.TotalRecords > getResources().getInteger(R.integer.realtor_search_limit)) {
                    // too Much results message
                    new MaterialDialog.Builder(SearchRealtorsActivity.this)
                            .content(CREAUtils.getStringByResourceID(SearchRealtorsActivity.this, "2293", R.string.search_much_results))
                            .positiveText(R.string.ok)
                            .show();
                } else {
                    // Results go to the office results activity under the same "listing" extra
                    // key.
                    Intent browser = new Intent(SearchRealtorsActivity.this, SearchOfficesResultsActivity.class);
                    browser.putParcelableArrayListExtra("listing", new ArrayList<>(resp.Results));
                    startActivity(browser);

                }
            } else {
                if (resp.Paging != null && resp.Paging.TotalRecords == 0) {
                    // No search results message
                    new MaterialDialog.Builder(SearchRealtorsActivity.this)
                            .content(CREAUtils.getStringByResourceID(SearchRealtorsActivity.this, "2294", R.string.search_no_results))
                            .positiveText(R.string.ok)
                            .show();
                }
            }
            // Cleared last, after the dialog or the next activity has been started.
            mDoingSearch = false;


        }
    }


}
