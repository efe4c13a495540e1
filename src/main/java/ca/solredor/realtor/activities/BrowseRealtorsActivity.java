/*
 * Shows a list of realtors and a swipeable details pager for them, using the realtors passed in
 * the launch intent or, if none were passed, fetching them through Consumer. On phones and in
 * tablet portrait, a ViewSwitcher flips between the list (child 0) and the details. In tablet
 * landscape no switch happens: the list highlight follows the pager and the back key closes the
 * screen. The list fragment reports clicks, sorts and removals through RealtorListListener, and
 * the pager reports page changes through PagerScrollListener. The pager fragment is built only
 * when a sort arrives through OnRealtorsSort, and mCurrentPosition is the selection that all these
 * callbacks share.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewSwitcher;

import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.BrowseRealtorsListFragment;
import ca.solredor.realtor.fragments.RealtorDetailsPagerFragment;
import ca.solredor.realtor.interfaces.PagerScrollListener;
import ca.solredor.realtor.interfaces.RealtorListListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.List;

public class BrowseRealtorsActivity extends BaseActivity implements RealtorListListener, PagerScrollListener {
    private static String TAG = "BrowseRealtorsActivity";
    private final String STATUS_SORT = "status_sort";
    private final String SELECTED_REALTOR_INDEX = "selected_realtor";
    private ArrayList<Individual> mRealtors;

    private boolean fromProperty;
    private BrowseRealtorsListFragment mRealtorsListFragment;
    private RealtorDetailsPagerFragment mRealtorsPagerFragment;

    private ViewSwitcher mSwitcher;
    private View loadingview;
    private Toolbar mToolbarRight;

    private String mReferenceNumber;
    private String mPropertyId;
    private String mAddress;
    /**
     * Index of the realtor currently selected or shown. List clicks, pager scrolls and sorts all
     * write it, and it is saved with the instance state.
     */
    private int mCurrentPosition = 0;
    /**
     * Page the details pager opens at. It comes from the "position" extra and is reset to 0 by a
     * sort in tablet landscape.
     */
    private int mInitialPosition;
    /**
     * True when the launch intent carries a "position" extra, so the screen opened straight on the
     * details. Back from the details then closes the screen instead of returning to the list.
     */
    private boolean mJumpToDetails;
    /**
     * Toolbar elevation taken from the list view, so leaving the details can restore it after the
     * details view set it to 0.
     */
    private float mToolbarElevation;

    private int mSortType = 0;

    private boolean myRealtorsMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_realtors);

        Intent intent = getIntent();
        if (intent != null) {
            mRealtors = intent.getExtras().getParcelableArrayList("listing");
            myRealtorsMode = intent.getBooleanExtra("my_stuff_mode", false);
            mReferenceNumber = intent.getStringExtra("email_reference_number");
            mPropertyId = intent.getStringExtra("email_property_id");
            mAddress = intent.getStringExtra("email_property_address");
            // Falls back to sort type 8 when the extra is absent, but setupUI may overwrite this
            // value.
            mSortType = intent.getIntExtra("sort_type", 8);
            fromProperty = intent.getBooleanExtra("realtor_property", false);
        }

        if (!myRealtorsMode) {
            CREAAnalytics.getInstance(this).screen("REALTOR® Search Results executed");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1180", R.string.my_realtors_title));
        loadingview = findViewById(R.id.loading_view);
        // With no list in the intent, the realtors are fetched, using the default language index
        // plus one as the culture id. Both success and failure call setupUI, so after a failed
        // fetch the UI is built with mRealtors still null.
        if (mRealtors == null) {
            Consumer.getCurrent(this).getRealtorsDetails(this,
                    String.valueOf((CREAPreference.getInstance(this).getDefaultLanguage() + 1)), new Consumer.OnGotDetailListener<List<Individual>>() {
                        @Override
                        public void onGotDetail(List<Individual> item) {
                            mRealtors = (ArrayList) item;
                            setupUI();
                        }

                        @Override
                        public void onFailedGetDetail() {
                            setupUI();
                        }
                    });
        } else {
            setupUI();
        }
    }

    private void setupUI() {
        // Skips setup once the activity is finishing, since the fetch callback can arrive after
        // the user has left. View.post runs the work on the UI thread in a later message.
        if (findViewById(android.R.id.content) != null && !this.isFinishing()) {

            findViewById(android.R.id.content).post(new Runnable() {
                @Override
                public void run() {

                    try {
                        loadingview.setVisibility(View.GONE);
                        initView();

                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            // Unless the screen was opened from a property, the sort type is read
                            // from the "status_sort" extra. Bundle.getInt gives 0 when that key is
                            // missing, which replaces the "sort_type" value read in onCreate.
                            if (!fromProperty)
                                mSortType = extras.getInt(STATUS_SORT);
                            mCurrentPosition = extras.getInt(SELECTED_REALTOR_INDEX);
                        }

                        mRealtorsListFragment = new BrowseRealtorsListFragment();
                        Bundle arguments = new Bundle();
                        arguments.putParcelableArrayList("realtors_results", mRealtors);
                        arguments.putInt("realtors_sort_type", mSortType);
                        arguments.putBoolean("my_stuff_mode", myRealtorsMode);
                        arguments.putString("email_reference_number", mReferenceNumber);
                        arguments.putString("email_property_id", mPropertyId);
                        arguments.putString("email_property_address", mAddress);

                        mRealtorsListFragment.setArguments(arguments);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.realtor_search_container, mRealtorsListFragment);
                        transaction.addToBackStack(null);
                        // Allowing state loss lets this commit run even after onSaveInstanceState,
                        // which can happen when the fetch finishes late; a plain commit would
                        // throw IllegalStateException then.
                        transaction.commitAllowingStateLoss();

                        mInitialPosition = getIntent().getExtras().getInt("position", 0);
                        mJumpToDetails = getIntent().hasExtra("position");
                        // Away from tablet landscape, a "position" extra opens the details view
                        // (the switcher's second child) directly at that index.
                        if (mJumpToDetails && !CREAUtils.isTabletLandscape(BrowseRealtorsActivity.this)) {
                            mSwitcher.showNext();
                            mCurrentPosition = mInitialPosition;
                            getSupportActionBar().setTitle(
                                    CREAUtils.getStringByResourceID(BrowseRealtorsActivity.this, "1189", "REALTOR® information"));
                            getSupportActionBar().setElevation(0);
                        }

                        if (CREAUtils.isTabletLandscape(BrowseRealtorsActivity.this)) {
                            // In tablet landscape the list row for mCurrentPosition is highlighted
                            // 600 ms after the list fragment is committed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRealtorsListFragment.setSelectedRealtor(mCurrentPosition);
                                }
                            }, 600);
                        }
                    } catch (IllegalStateException pException) {
                        pException.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myRealtorsMode)
            Crittercism.leaveBreadcrumb("My Agent screen");
    }

    /**
     * Each call replaces the pager with a new fragment built from the given list, opening at
     * mInitialPosition with the email extras passed along. No back-stack entry is added.
     */
    private void initPagerFragment(ArrayList<Individual> realtors) {
        mRealtorsPagerFragment = new RealtorDetailsPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("realtors_results", realtors);
        bundle.putString("email_reference_number", mReferenceNumber);
        bundle.putString("email_property_id", mPropertyId);
        bundle.putString("email_property_address", mAddress);
        bundle.putInt("position", mInitialPosition);
        mRealtorsPagerFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.realtor_pager_container, mRealtorsPagerFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sets the title for my-realtors or search mode and records the toolbar elevation for
     * backPressed. In tablet landscape the right-hand toolbar gets the details menu only when
     * there are realtors, and its item clicks go through onOptionsItemSelected so they are handled
     * like action bar items.
     */
    private void initView() {

        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("my_stuff_mode", false)) {
            getSupportActionBar().setTitle(
                    CREAUtils.getStringByResourceID(this, "1180", R.string.my_realtors_title));
        } else
            getSupportActionBar().setTitle(
                    CREAUtils.getStringByResourceID(this, "2239", R.string.search_realtors_results_title));
        mToolbarElevation = getSupportActionBar().getElevation();
        mSwitcher = (ViewSwitcher) findViewById(R.id.view_type);

        if (CREAUtils.isTabletLandscape(this)) {
            mToolbarRight = (Toolbar) findViewById(R.id.realtor_toolbar_realtor_details);
            if (mRealtors != null && !mRealtors.isEmpty()) {
                mToolbarRight.inflateMenu(R.menu.menu_realtors_detail);
                mToolbarRight.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onOptionsItemSelected(item);
                    }
                });
            }
        }
    }

    /**
     * The details menu is added only on tablets with a non-empty list. Returning true shows the
     * menu even when it is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if (CREAUtils.isTablet(this)) {
            if (mRealtors != null && !mRealtors.isEmpty()) {
                getMenuInflater().inflate(R.menu.menu_realtors_detail, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (CREAUtils.isTablet(this)) {
            if (mRealtors != null && !mRealtors.isEmpty() && mSwitcher != null) {
                mSwitcher.getDisplayedChild();
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                backPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Decides what back does. In tablet landscape it closes the screen. If the details are
     * showing, it closes the screen when the details were opened directly through the "position"
     * extra; otherwise it restores the list title and elevation and flips back to the list. If the
     * list is showing, it closes the screen.
     */
    private void backPressed() {
        if (CREAUtils.isTabletLandscape(this)) {
            finish();
        } else if (mSwitcher != null && mSwitcher.getDisplayedChild() != 0) {
            if (mJumpToDetails) {
                finish();
            } else {

                if (myRealtorsMode)
                    getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1180", R.string.my_realtors_title));
                else
                    getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2239", R.string.search_realtors_results_title));
                getSupportActionBar().setElevation(mToolbarElevation);
                mSwitcher.showPrevious();
                invalidateOptionsMenu();

                if (myRealtorsMode) {
                    // In my-realtors mode the list is refreshed whenever the user returns to it
                    // from the details.
                    mRealtorsListFragment.updateRealtorsList();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Away from tablet landscape, a click flips to the details view with a flat toolbar. In every
     * layout the pager, if it has been built, jumps to the clicked page.
     */
    @Override
    public void OnRealtorClick(int position) {
        if (!CREAUtils.isTabletLandscape(this)) {

            getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1356", "REALTOR® Information"));
            getSupportActionBar().setElevation(0);
            mSwitcher.showNext();
            if (CREAUtils.isTablet(BrowseRealtorsActivity.this)) {
                invalidateOptionsMenu();
            }
        }
        if (mRealtorsPagerFragment != null) {
            mRealtorsPagerFragment.setPagerPage(position);
        }
        mCurrentPosition = position;
        CREAAnalytics.getInstance(this).screen("REALTOR® Search Results item selected");
    }

    @Override
    public void OnRealtorsSort(ArrayList<Individual> realtors, int sortType) {
        mRealtors = realtors;
        initPagerFragment(realtors);
        // Only the first pager opens at the "position" extra; a later sort opens at the first
        // realtor, the one the list highlights.
        if (CREAUtils.isTabletLandscape(BrowseRealtorsActivity.this)) {
            mInitialPosition = 0;
        }
        mSortType = sortType;
        mCurrentPosition = 0;
        if (CREAUtils.isTabletLandscape(BrowseRealtorsActivity.this) && mRealtorsListFragment != null) {
            mRealtorsListFragment.setSelectedRealtor(mCurrentPosition);
        }
    }

    @Override
    public void OnRealtorRemoved() {
        // Passes the activity's current list to the pager, so the pager must already exist when
        // the list fragment reports a removal.
        mRealtorsPagerFragment.setRealtors(mRealtors);
    }

    @Override
    public void onPagerScrolled(int position) {
        mCurrentPosition = position;
        if (CREAUtils.isTablet(BrowseRealtorsActivity.this)) {
            invalidateOptionsMenu();
        }
        if (CREAUtils.isTabletLandscape(BrowseRealtorsActivity.this) && mRealtorsListFragment != null) {
            mRealtorsListFragment.setSelectedRealtor(mCurrentPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super discards the framework's saved view and fragment state,
        // so only the sort type and the selected index are kept.
        outState.clear();
        outState.putInt(STATUS_SORT, mSortType);
        outState.putInt(SELECTED_REALTOR_INDEX, mCurrentPosition);
    }
}
