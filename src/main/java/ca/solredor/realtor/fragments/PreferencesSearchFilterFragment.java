/*
 * Shows a tabbed pager of search-filter pages where the user edits the default search filter kept
 * by CREAPreference. The starting filter comes from the host activity, which is cast to
 * searchFilterChangingListener in onAttach. When the activity returns null, the saved default is
 * loaded instead and pushed back to the activity. Save stores the filter of the page on screen as
 * the new default, and reset reloads a default into the pages. In tablet landscape, stopping with
 * unsaved changes opens a prompt offering to save. onSaveInstanceState hands the filter on screen
 * back to the activity.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.FilterPagerAdapter;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.interfaces.ValidationListener;
import ca.solredor.realtor.interfaces.searchFilterChangingListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Layout to change the user's default search filter options
 */
public class PreferencesSearchFilterFragment extends Fragment implements PreferencesListener, ValidationListener {

    /**
     * Tag for every Log call in this class.
     */
    private static String TAG = PreferencesSearchFilterFragment.class.getSimpleName();
    private ViewPager filterViewPager;
    private SlidingTabLayout filterSlidingTabLayout;
    private FilterPagerAdapter filterPagerAdapter;
    /**
     * Host activity seen as a listener, set in onAttach; it stays null when the activity does not
     * implement the interface, because that cast failure is swallowed.
     */
    private searchFilterChangingListener mSearchFilterChangingListener;
    private Button reset;
    private Button save;
    /**
     * Kept after onStop shows it so that onDestroy can dismiss it.
     */
    private MaterialDialog mSaveChangesDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_preferences_search_filter, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any exception from the cast is caught and ignored, leaving the listener null rather than
        // failing the attach.
        try {
            mSearchFilterChangingListener = (searchFilterChangingListener) getActivity();
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterSlidingTabLayout = (SlidingTabLayout) getView().findViewById(R.id.filter_viewpager_tabs);
        filterViewPager = (ViewPager) getView().findViewById(R.id.filter_viewpager);

        // The activity's filter wins; if it returns null, the saved default (flag false) is loaded
        // and given to the activity so both sides start from the same filter.
        SearchFilter searchFilter = mSearchFilterChangingListener.getCurrentSearchFilter();
        if (searchFilter != null) {
            setFilterView(searchFilter);
        } else {
            searchFilter = CREAPreference.getInstance(getActivity()).getDefaultSearchFilter(false);
            if (mSearchFilterChangingListener != null) {
                mSearchFilterChangingListener.setCurrentSearchFilter(searchFilter);
            }
            setFilterView(searchFilter);
        }

        // initialize action buttons for tablet landscape
        if (CREAUtils.isTabletLandscape(getActivity())) {
            // These buttons are looked up only in tablet landscape; elsewhere the fields stay null
            // and save and reset are reached through the onSaveClick and onResetClick interface
            // methods.
            reset = (Button) getView().findViewById(R.id.button_reset);
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onResetClick();
                }
            });

            save = (Button) getView().findViewById(R.id.button_save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSaveClick();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The prompt appears only in tablet landscape and only when the page on screen differs
        // from the saved default.
        if (CREAUtils.isTabletLandscape(getActivity())) {
            if (hasChanges()) {
                // initialize dialog with parameters
                mSaveChangesDialog = new MaterialDialog.Builder(getActivity())
                        .title(CREAUtils.getStringByResourceID(getActivity(), "2291"))
                        .content(CREAUtils.getStringByResourceID(getActivity(), "2292"))
                        .positiveColorRes(R.color.colorAccent)
                        .negativeColor(Color.GRAY)
                        .itemColor(Color.GRAY)
                        .positiveText(CREAUtils.getStringByResourceID(getActivity(), "1011"))
                        .negativeText(CREAUtils.getStringByResourceID(getActivity(), "512"))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The positive button saves the page on screen as the default; the
                                // negative button has no callback, so it only closes the dialog
                                // and nothing is saved.
                                onSaveClick();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A prompt still open when the screen goes (a rotation, a finish) goes with it.
        if (mSaveChangesDialog != null) {
            mSaveChangesDialog.dismiss();
        }
    }

    /**
     * Set the search filter to display
     *
     * @param searchFilter
     */
    public void setFilterView(final SearchFilter searchFilter) {

        // The first call builds the adapter and binds the tabs; later calls reuse the adapter.
        // setFilterManually clears the adapter to force this branch again.
        if (filterPagerAdapter == null) {
            // init slide view
            filterPagerAdapter = new FilterPagerAdapter(getChildFragmentManager(), getActivity());
            filterViewPager.setAdapter(filterPagerAdapter);
            // Pages within two positions of the current one stay created while not visible.
            filterViewPager.setOffscreenPageLimit(2);

            // Tabs share the width evenly except in tablet landscape.
            filterSlidingTabLayout.setDistributeEvenly(!CREAUtils.isTabletLandscape(getActivity()));
            filterSlidingTabLayout.setViewPager(filterViewPager);

            // Both steps are posted to the calling thread's looper: the filter goes to the adapter
            // after 100 ms, and the page switch follows at 300 ms, after the filter.
            Handler h1 = new Handler();
            Runnable r1 = new Runnable() {
                public void run() {
                    filterPagerAdapter.setFilter(searchFilter);
                }
            };
            h1.postDelayed(r1, 100);

            Handler h2 = new Handler();
            Runnable r2 = new Runnable() {
                public void run() {
                    // The page index is the ordinal of transactionTypeId, so the tab order must
                    // follow that enum's declaration order; an ordinal of 1 selects the second
                    // tab.
                    filterViewPager.setCurrentItem(searchFilter.transactionTypeId.ordinal(), true);
                }
            };
            h2.postDelayed(r2, 300);
        } else {
            // With the adapter already built, the filter is applied at once and only the page
            // switch is delayed, by 200 ms.
            filterPagerAdapter.setFilter(searchFilter);

            Handler h3 = new Handler();
            Runnable r3 = new Runnable() {
                public void run() {
                    filterViewPager.setCurrentItem(searchFilter.transactionTypeId.ordinal(), true);
                }
            };
            h3.postDelayed(r3, 200);
        }
    }

    @Override
    public void onSaveClick() {
        // Only the page on screen is saved; edits made on other tabs are not stored.
        int position = filterViewPager.getCurrentItem();
        SearchFilterFragment fragment = filterPagerAdapter.getFragment(position);
        if (fragment != null) {
            // Save this filter as the new default one
            SearchFilter searchFilter = fragment.getFilter();
            Log.d(TAG, searchFilter.propertyType.Value);
            CREAPreference.getInstance(getActivity()).saveDefaultSearchFilter(searchFilter);
        } else {
            // If the adapter has no fragment for the current position, a short toast is shown, an
            // error is logged and no default is written.
            Toast.makeText(getActivity(), "unable to access filter fragment", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "unable to access filter fragment");
        }
    }

    @Override
    public void onResetClick() {
        // We need to update the filter view
        final SearchFilter searchFilter = CREAPreference.getInstance(getActivity()).getDefaultSearchFilter(true);

        // Nothing happens before the adapter exists. The order is the reverse of setFilterView:
        // the page switches at 100 ms and the filter is applied 200 ms after that, about 300 ms
        // after the call. The reloaded filter is shown but not saved here.
        if (filterPagerAdapter != null) {
            Handler h4 = new Handler();
            Runnable r4 = new Runnable() {
                public void run() {
                    filterViewPager.setCurrentItem(searchFilter.transactionTypeId.ordinal(), true);

                    Handler h5 = new Handler();
                    Runnable r5 = new Runnable() {
                        public void run() {
                            filterPagerAdapter.setFilter(searchFilter);
                        }
                    };
                    h5.postDelayed(r5, 200);
                }
            };
            h4.postDelayed(r4, 100);
        }
    }

    @Override
    public boolean hasChanges() {
        // Compares the filter on the current page with the saved default (flag false). When no
        // fragment is found, null is passed to equals, so the result depends on how
        // SearchFilter.equals treats null.
        int position = filterViewPager.getCurrentItem();
        SearchFilterFragment fragment = filterPagerAdapter.getFragment(position);

        SearchFilter currentSearchFilter = null;
        if (fragment != null) {
            currentSearchFilter = fragment.getFilter();
        }

        SearchFilter savedSearchFilter = CREAPreference.getInstance(getActivity()).getDefaultSearchFilter(false);
        return (!savedSearchFilter.equals(currentSearchFilter));
    }

    @Override
    public boolean isValid() {
        // Validity is taken from the page on screen alone.
        int position = filterViewPager.getCurrentItem();
        SearchFilterFragment fragment = filterPagerAdapter.getFragment(position);
        return fragment.isValid();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        SearchFilter searchFilter;
        // Prefers the live page's filter and falls back to the adapter's current filter. The
        // result goes to the same activity listener that onViewCreated reads its starting filter
        // from.
        int position = filterViewPager.getCurrentItem();
        SearchFilterFragment fragment = filterPagerAdapter.getFragment(position);

        if (fragment != null) {
            searchFilter = fragment.getFilter();
        } else {
            searchFilter = filterPagerAdapter.getCurrentFilter();
        }

        mSearchFilterChangingListener.onSearchFilterChanged(searchFilter);
    }

    public void setFilterManually(SearchFilter filter) {
        // Dropping the adapter makes setFilterView build a new one, rebind the tabs and apply the
        // filter and page after the 100 ms and 300 ms delays.
        filterPagerAdapter = null;
        setFilterView(filter);
    }
}
