/*
 * Loads demographic sections for the latitude, longitude and province code in the launch intent,
 * drops sections without values, and shows each remaining section as a tab in a ViewPager with
 * sliding tabs. A section with an empty key is shown as an overview, a population-growth section
 * as a bar chart, and any other section as a pie chart. In tablet landscape the first section is
 * taken out of the tabs and shown in a side overview pane. The loaded sections, the current page
 * and the layout are saved across recreation, so a rotation restores the tabs without a new
 * request, with the page index shifted to match the new layout.
 */
package ca.solredor.realtor.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ca.solredor.creaservice.core.model.Demographic;
import ca.solredor.creaservice.core.requests.DemographicRequest;
import ca.solredor.creaservice.core.responses.DemographicResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.DemographicsBarChartFragment;
import ca.solredor.realtor.fragments.DemographicsOverviewFragment;
import ca.solredor.realtor.fragments.DemographicsPieChartFragment;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.crittercism.app.Crittercism;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class DemographicsActivity extends BaseActivity {
    private static String TAG = "DemographicsActivity";
    private final String STATUS_DEMOGRAPHICS = "demographics";
    private final String STATUS_PAGE = "page";
    private final String STATUS_LANDSCAPE = "landscape";

    private ViewPager mPager;
    private DemographicsPagerAdapter mAdapter;
    private LinearLayout mLoadingStage;
    private LinearLayout mLoadingOverviewStage;

    private String mLongitude;
    private String mLatitude;
    private String mProvinceCode;

    private List<Demographic> mSections;
    private List<Demographic> mAdaptedSections;
    private DemographicsOverviewFragment mOverviewSideFragment;
    private Demographic mOverviewData;

    /**
     * One parameter object serves every request from this activity; performRequest overwrites all
     * four fields before each request.
     */
    private DemographicRequest.DemographicParameters demographicParameters = new DemographicRequest().new DemographicParameters();

    private SlidingTabLayout slidingTabLayout;
    /**
     * Pager page to select once the adapter is set. It is restored from saved state and shifted
     * when the layout changes.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demographics);
        setTitle(CREAUtils.getStringByResourceID(this, "1953"));

        if (getIntent().getExtras() != null) {
            mLongitude = getIntent().getStringExtra("longitude");
            mLatitude = getIntent().getStringExtra("latitude");
            mProvinceCode = getIntent().getStringExtra("province_code");
        }

        // The views must be found before the restored data is applied, since setData hides loading
        // views and fills the pager.
        initView();

        // restoring previous state of the activity
        if (savedInstanceState != null) {

            mSections = savedInstanceState.getParcelableArrayList(STATUS_DEMOGRAPHICS);
            mCurrentPage = savedInstanceState.getInt(STATUS_PAGE);
            boolean wasTabletLandscape = savedInstanceState.getBoolean(STATUS_LANDSCAPE);
            boolean isTabletLandscape = CREAUtils.isTabletLandscape(this);
            // The sections are saved only after they have loaded, so a missing list means the
            // earlier request had not finished and the request is made again.
            if (mSections == null) {
                performRequest();
            } else {
                // When the tablet landscape layout changes, the page index shifts by one because
                // landscape removes the overview from the tabs and portrait puts it back as page 0.
                // For example, landscape page 2 becomes portrait page 3, portrait page 1 becomes
                // landscape page 0, and 0 stays 0.
                if (wasTabletLandscape && !isTabletLandscape) {
                    mCurrentPage = mCurrentPage + 1;
                } else if (!wasTabletLandscape && isTabletLandscape && mCurrentPage != 0)
                    mCurrentPage = mCurrentPage - 1;
                if (mSections != null) {
                    setData(mSections);
                }
            }
        } else {
            performRequest();
        }

        CREAAnalytics.getInstance(this).screen("Demographics Tab accessed");
    }

    @Override
    public void onResume() {
        super.onResume();
        Crittercism.leaveBreadcrumb("Demographic Screen");
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        mLoadingStage = (LinearLayout) findViewById(R.id.demographics_loading);
        mLoadingOverviewStage = (LinearLayout) findViewById(R.id.demographics_overview_loading);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.demographics_sliding_tabs);

        // Tablet landscape lets the tabs keep their own widths; other layouts spread the tabs
        // evenly across the strip.
        if (CREAUtils.isTabletLandscape(this)) {
            slidingTabLayout.setDistributeEvenly(false);
        } else {
            slidingTabLayout.setDistributeEvenly(true);
        }
        ImageView vshadow = (ImageView) findViewById(R.id.demographic_vertical_shadow);
        if (vshadow != null) {
            vshadow.bringToFront();
        }
    }

    private void setViewpagerData() {


        mAdapter = new DemographicsPagerAdapter(getSupportFragmentManager(), this, mAdaptedSections);
        mPager.setAdapter(mAdapter);
        slidingTabLayout.setViewPager(mPager);

        // The saved page is selected in a later UI message, after the adapter and the tab strip
        // have been attached.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(mCurrentPage);
            }
        });
    }


    /**
     * Replaces the side pane with a new overview fragment built from mOverviewData and commits it
     * through the back stack. This commit runs only from setData in tablet landscape.
     */
    private void updateOverviewFragment() {
        mOverviewSideFragment = new DemographicsOverviewFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("demographic_results", mOverviewData);
        mOverviewSideFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.overview_container, mOverviewSideFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Each instantiateItem call reuses a fragment looked up by tag, and only builds and adds a new
     * one through getItem when none exists.
     */
    public static class DemographicsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The same list object the activity passes in; setData always passes a new copy,
         * mAdaptedSections.
         */
        private List<Demographic> mSections;
        private FragmentManager mFragmentManager;
        private Context mContext;

        public DemographicsPagerAdapter(FragmentManager fm, Context context, List<Demographic> currentSections) {
            super(fm);
            mContext = context;
            mSections = currentSections;
            mFragmentManager = fm;
        }

        @Override
        public int getCount() {
            return mSections.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // Tagged by section rather than position: tablet landscape moves every section down
            // one tab, so after a rotation a position can belong to another section.
            String tag = "android:switcher:" + container.getId() + ":" + mSections.get(position).key;
            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                // A fragment found by tag is reattached rather than rebuilt; FragmentPagerAdapter
                // detaches pages that leave the offscreen range.
                transaction.attach(fragment);
            } else {
                fragment = getItem(position);
                transaction.add(container.getId(), fragment, tag);
            }
            // The transaction is committed at once for each page, so a later call with the same
            // tag finds the fragment.
            transaction.commit();
            return fragment;
        }

        @Override
        public Fragment getItem(int index) {
            // Generate fragment from the data list
            Bundle data = new Bundle();
            data.putParcelable("demographic_results", mSections.get(index));

            // The chart type depends on the section key. An empty key gives the overview; a key
            // equal to the population-growth tab string or to "Croiss population/projections"
            // gives a bar chart; any other key gives a pie chart. Every fragment receives its
            // section under "demographic_results".
            if (TextUtils.isEmpty(mSections.get(index).key)) {
                DemographicsOverviewFragment frag = new DemographicsOverviewFragment();
                frag.setArguments(data);
                return frag;
            } else if (mSections.get(index).key
                    .equals(mContext.getText(R.string.demographics_pop_growth_tab))
                    || mSections.get(index).key.equals("Croiss population/projections")) {
                DemographicsBarChartFragment frag = new DemographicsBarChartFragment();
                frag.setArguments(data);
                return frag;
            } else {
                DemographicsPieChartFragment frag = new DemographicsPieChartFragment();
                frag.setArguments(data);
                return frag;
            }
        }

        // Returns the page title for the top indicator
        @SuppressLint("DefaultLocale")
        @Override
        public CharSequence getPageTitle(int position) {
            // A section with an empty key is titled with the overview label, and every title is
            // shown in upper case.
            if (TextUtils.isEmpty(mSections.get(position).key)) {
                return CREAUtils.getStringByResourceID(mContext, "2084", R.string.demographics_overview_tab).toUpperCase();
            }
            return mSections.get(position).key.toUpperCase();
        }
    }

    private class DemographicResponseListener implements APIResponseListener {

        @Override
        public void onResponse(String response) {

            // Does nothing once the activity is finishing, so a late response cannot fill the
            // views of a screen that is closing.
            if (!DemographicsActivity.this.isFinishing()) {
                DemographicResponse jResponse = null;
                JsonParser parser = new JsonParser(DemographicResponse.class, CREAUtils.getDateFormat(DemographicsActivity.this));
                jResponse = (DemographicResponse) parser.parse(response);
                Logger.json(response);
                // A failed parse, a missing Data field or an empty Data list closes the screen.
                if (jResponse != null && jResponse.Data != null && jResponse.Data.size() > 0) {
                    List<Demographic> data = new ArrayList<>();

                    // Filter missing values
                    for (Demographic demographic : jResponse.Data) {
                        // Keeps only sections that have at least one value, so setData never
                        // receives an empty section.
                        if (demographic.value != null && demographic.value.size() > 0) {
                            data.add(demographic);
                        }
                    }

                    setData(data);

                } else {
                    finish();
                }
            }
        }
    }

    public void performRequest() {
        demographicParameters.setLatitude(mLatitude);
        demographicParameters.setLongitude(mLongitude);
        demographicParameters.setProvinceCode(mProvinceCode);
        // The culture id is the default language index plus one.
        demographicParameters.setCultureId(String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1));

        DemographicRequest request = new DemographicRequest();
        request.setDemographicParameters(demographicParameters);
        // The error listener takes no action, so after a failed request the loading views stay
        // visible.
        request.request(this, new DemographicResponseListener(), new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
            }
        }, this);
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
     * Back always closes the screen, so entries added to the back stack by updateOverviewFragment
     * are not popped one at a time.
     */
    private void backPressed() {

        finish();
    }

    /**
     * Keeps the full list for saving and builds a separate copy for the pager. In tablet landscape
     * the copy's first element moves to the side pane, so for sections [S0, S1, S2] the side pane
     * shows S0 and the tabs show S1 and S2; otherwise all three become tabs.
     */
    private void setData(List<Demographic> data) {
        mSections = data;
        mAdaptedSections = new ArrayList<>(mSections);
        if (CREAUtils.isTabletLandscape(this) && !mAdaptedSections.isEmpty()) {
            mOverviewData = mAdaptedSections.get(0);
            mAdaptedSections.remove(0);
            updateOverviewFragment();
            mLoadingOverviewStage.setVisibility(View.GONE);
        }
        setViewpagerData();
        mLoadingStage.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the data has loaded. The page index uses the current layout's
        // numbering, and the landscape flag lets onCreate convert it for the next layout.
        if (mSections != null) {
            outState.putParcelableArrayList(STATUS_DEMOGRAPHICS, new ArrayList<>(mSections));
            outState.putInt(STATUS_PAGE, mPager.getCurrentItem());
            outState.putBoolean(STATUS_LANDSCAPE, CREAUtils.isTabletLandscape(this));
        }
    }
}
