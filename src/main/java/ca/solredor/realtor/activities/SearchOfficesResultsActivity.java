/*
 * Shows office search results passed in under the "listing" extra, using a results list fragment
 * and an office details pager fragment. onCreate places the list fragment with the offices and the
 * restored sort type. The pager fragment is built only when the list reports its sorted order
 * through OnOfficesSort, so pager positions match list positions. On layouts other than tablet
 * landscape, a ViewSwitcher flips between the list (child 0) and the details (child 1), and back
 * or up returns to the list before finishing. performRealtorsSearch fetches the realtors of one
 * organization and opens BrowseRealtorsActivity when any are returned.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewSwitcher;

import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.creaservice.core.requests.RealtorsSearchRequest;
import ca.solredor.creaservice.core.responses.RealtorsSearchResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.OfficeDetailsPagerFragment;
import ca.solredor.realtor.fragments.SearchOfficesResultsFragment;
import ca.solredor.realtor.interfaces.OfficeListListener;
import ca.solredor.realtor.interfaces.RealtorsSearchInterface;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import java.util.ArrayList;

public class SearchOfficesResultsActivity extends BaseActivity implements OfficeListListener,
        RealtorsSearchInterface {

    private static String TAG = SearchOfficesResultsActivity.class.getSimpleName();
    private SearchOfficesResultsFragment mOfficesFragment;
    private OfficeDetailsPagerFragment mOfficesPagerFragment;
    private ArrayList<Organization> mOffices;
    private ViewSwitcher mSwitcher;
    private float mToolbarElevation;
    private final String STATUS_SORT = "status_sort";
    /**
     * The sort chosen in the list is saved in onSaveInstanceState under STATUS_SORT and restored
     * in onCreate. It is then passed to the new list fragment as "realtors_sort_type", so a
     * recreated list keeps its order.
     */
    private int mSortType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_offices_results);
        // getExtras() is used without a null check, so the starting intent must carry extras
        // holding the Organization list under "listing".
        mOffices = getIntent().getExtras().getParcelableArrayList("listing");
        initView();
        // The sort type must be restored before the fragment arguments below are built, or the
        // list would reopen with sort 0.
        if (savedInstanceState != null) {
            mSortType = savedInstanceState.getInt(STATUS_SORT);
        }

        mOfficesFragment = new SearchOfficesResultsFragment();
        Bundle data = new Bundle();
        data.putParcelableArrayList("offices_results", mOffices);
        data.putInt("realtors_sort_type", mSortType);
        mOfficesFragment.setArguments(data);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.office_search_container, mOfficesFragment);
        // onBackPressed never calls super, so the back key does not pop these back-stack entries;
        // backPressed handles navigation instead.
        transaction.addToBackStack(null);
        transaction.commit();

        CREAAnalytics.getInstance(this).screen("Office Search Results executed");
    }

    /**
     * Each call replaces the pager with a new fragment built on the given order, so that pager
     * page N shows list row N.
     */
    private void initPagerFragment(ArrayList<Organization> offices) {
        mOfficesPagerFragment = new OfficeDetailsPagerFragment();
        Bundle data = new Bundle();
        data.putParcelableArrayList("offices_results", offices);
        mOfficesPagerFragment.setArguments(data);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.office_pager_container, mOfficesPagerFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The original elevation is kept so backPressed can restore it after OnOfficeClick sets it
        // to 0.
        mToolbarElevation = getSupportActionBar().getElevation();
        mSwitcher = (ViewSwitcher) findViewById(R.id.view_type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void backPressed() {
        if (CREAUtils.isTabletLandscape(this)) {
            finish();
        } else {
            // Child 0 is the list. From the details child, back restores the results title
            // (resource "2251" with a string fallback) and the elevation, then shows the list
            // again.
            if (mSwitcher.getDisplayedChild() == 0) {
                finish();
            } else {
                getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2251", R.string.search_offices_results_title));
                getSupportActionBar().setElevation(mToolbarElevation);
                mSwitcher.showPrevious();
            }
        }
    }

    @Override
    public void OnOfficeClick(int position) {
        // On layouts other than tablet landscape the title and toolbar shadow are cleared and the
        // switcher moves to the details. In tablet landscape both panes stay visible.
        if (!CREAUtils.isTabletLandscape(this)) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(0);
            mSwitcher.showNext();

        }
        // mOfficesPagerFragment is only assigned in initPagerFragment, which is reached from
        // OnOfficesSort, so that callback must have arrived before any office click.
        mOfficesPagerFragment.setPagerPage(position);
        getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2049", "Office Details"));
        CREAAnalytics.getInstance(this).screen("Office Search Results item selected");
    }

    @Override
    public void OnOfficesSort(ArrayList<Organization> orderedOffices, int sortType) {
        initPagerFragment(orderedOffices);
        mSortType = sortType;
    }

    @Override
    public void performRealtorsSearch(String organizationId) {

        RealtorsSearchRequest.RealtorsSearchParameters realtorsSearchParameters = (new RealtorsSearchRequest()).new RealtorsSearchParameters();
        realtorsSearchParameters.setOrganizationId(organizationId);
        // The culture id is the default language index plus one; for example, index 0 sends "1".
        realtorsSearchParameters.setCultureId(String.valueOf(CREAPreference.getInstance(this).getDefaultLanguage() + 1));

        RealtorsSearchRequest realtorsSearchRequest = new RealtorsSearchRequest();
        realtorsSearchRequest.setRealtorsSearchParameters(realtorsSearchParameters);

        // The error listener is empty, so a failed request shows nothing and opens no screen.
        realtorsSearchRequest.request(this, new RealtorsSearchResponseListener(), new APIResponseErrorListener() {

            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
            }
        }, this);
    }

    @Override
    public void performRealtorsSearch(String firstName, String lastName, String location, int provinceId, String companyName, boolean cccMember) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATUS_SORT, mSortType);
    }

    @Override
    public void clearRealtorSearchFields() {

    }

    /**
     * Parses the JSON into a RealtorsSearchResponse using the app's date format and logs the raw
     * JSON. BrowseRealtorsActivity is opened only when Results is non-null and non-empty;
     * otherwise nothing happens.
     */
    private class RealtorsSearchResponseListener implements APIResponseListener {

        @Override
        public void onResponse(String response) {
            JsonParser realtorsSearchParser = new JsonParser(RealtorsSearchResponse.class, CREAUtils.getDateFormat(SearchOfficesResultsActivity.this));
            RealtorsSearchResponse realtorsSearchResponse = (RealtorsSearchResponse) realtorsSearchParser.parse(response);
            Logger.json(response);

            if (realtorsSearchResponse.Results != null && realtorsSearchResponse.Results.size() > 0) {
                Intent i = new Intent(SearchOfficesResultsActivity.this, BrowseRealtorsActivity.class);
                // The results are wrapped in a new ArrayList because putParcelableArrayListExtra
                // takes an ArrayList.
                i.putParcelableArrayListExtra("listing", new ArrayList<>(realtorsSearchResponse.Results));
                startActivity(i);
            }
        }
    }

}
