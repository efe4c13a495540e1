/*
 * Hosts two tabbed pagers inside a ViewFlipper and switches between them: child 0 shows the search
 * pager (history and saved searches), and child 1 shows the filter pager (sale, rent, both).
 * onCreateView wires each ViewPager to its own adapter and SlidingTabLayout, then starts on the
 * search child. showFilters flips to the filter child, and resetView flips back and returns both
 * pagers to their first tab. The filter adapter keeps a map from position to live
 * SearchFilterFragment, so a page can be reached by index while it exists.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.SlidingTabLayout;

import java.util.HashMap;

public class SearchHistoryFilterFragment extends Fragment{

    private static String TAG = SearchHistoryFilterFragment.class.getSimpleName();

    /**
     * These are the indexes of the ViewFlipper children, so they must match the order of the
     * children in fragment_search_history_filter.
     */
    private final static int SEARCH_MODE = 0;
    private final static int FILTER_MODE = 1;

	private ViewFlipper searchFilterViewFlipper;

	private ViewPager searchViewPager;
	private ViewPager filterViewPager;

	private SlidingTabLayout searchSlidingTabLayout;
	private SlidingTabLayout filterSlidingTabLayout;

    private Fragment autoCompleteResultsFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search_history_filter, container, false);

        //retrieve views
		searchFilterViewFlipper = (ViewFlipper) root.findViewById(R.id.search_filter_viewflipper);

		searchViewPager = (ViewPager) root.findViewById(R.id.search_viewpager);
		filterViewPager = (ViewPager) root.findViewById(R.id.filter_viewpager);

		searchSlidingTabLayout = (SlidingTabLayout) root.findViewById(R.id.search_viewpager_tabs);
		filterSlidingTabLayout = (SlidingTabLayout) root.findViewById(R.id.filter_viewpager_tabs);

        //setup the viewpagers
		SearchHistoryPagerAdapter searchAdapter = new SearchHistoryPagerAdapter(getChildFragmentManager(), getActivity());
		// Both adapters use getChildFragmentManager, so their pages are nested children of this
		// fragment rather than fragments of the activity.
		searchViewPager.setAdapter(searchAdapter);

        //manipulate tablayouts
		searchSlidingTabLayout.setDistributeEvenly(!CREAUtils.isTabletLandscape(getActivity()));
		// Tabs are spread evenly on every device except a tablet in landscape, as decided by
		// CREAUtils.isTabletLandscape.
		searchSlidingTabLayout.setViewPager(searchViewPager);

        //setup the viewpagers
		FilterHistoryPagerAdapter filterAdapter = new FilterHistoryPagerAdapter(getChildFragmentManager(), getActivity());
		filterViewPager.setAdapter(filterAdapter);

        //manipulate tablayouts
		filterSlidingTabLayout.setDistributeEvenly(!CREAUtils.isTabletLandscape(getActivity()));
		filterSlidingTabLayout.setViewPager(filterViewPager);

        //set the proper view -> search is the default
        searchFilterViewFlipper.setDisplayedChild(SEARCH_MODE);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    public void showFilters(LocationParameters locationParameters){
        // locationParameters must not be null, because its locationName is read for the toast
        // before the flip.
        Toast.makeText(getActivity(), "showing filters for: " + locationParameters.locationName, Toast.LENGTH_SHORT).show();

        //show the filters
        searchFilterViewFlipper.setDisplayedChild(FILTER_MODE);
    }

    /**
     * Set the view back to search mode
     */
    public void resetView(){
        //show search mode
        searchFilterViewFlipper.setDisplayedChild(SEARCH_MODE);

        //back to first search tab (history)
        searchViewPager.setCurrentItem(0);

        //back to sale tab
        filterViewPager.setCurrentItem(0);
    }

    /**
     * A fixed two-page adapter: position 0 builds a SearchHistoryFragment and position 1 a
     * SavedSearchFragment, while titles and titles_resourceID are indexed by the same position.
     */
    public static class SearchHistoryPagerAdapter extends FragmentStatePagerAdapter {
        private static int NUM_ITEMS = 2;
        private int[] titles = new int[]{R.string.search_history_history_tab, R.string.search_history_saved_searches};
        /**
         * These string keys pair index by index with titles, and both are passed to
         * CREAUtils.getStringByResourceID to get the tab label.
         */
        private String[] titles_resourceID = new String[]{"1828", "750"};

        private Context mContext;


        public SearchHistoryPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            mContext = context;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this only when a page must be created, so each call
            // returns a new instance, and positions outside 0..1 yield null.
            switch (position) {
                case 0: // history tab
                    return new SearchHistoryFragment();
                case 1: // saved searches tab
                    return new SavedSearchFragment();
                default:
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1, otherwise the array lookup throws
            // ArrayIndexOutOfBoundsException.
            return CREAUtils.getStringByResourceID(mContext, titles_resourceID[position], titles[position]);
        }

    }

    /**
     * Builds three filter pages from SearchFilterFragment.newInstance with a mode string:
     * mode_sale, mode_rent and mode_both for positions 0, 1 and 2. It also tracks which of those
     * fragments are currently alive.
     */
    public static class FilterHistoryPagerAdapter extends FragmentStatePagerAdapter {
        private static int NUM_ITEMS = 3;
        private int[] titles = new int[]{R.string.search_filter_sale_tab, R.string.search_filter_rent_tab,  R.string.search_filter_both_tab};
        private String[] titles_resourceID = new String[]{"268", "267", "1674"};

        private Context mContext;

        /**
         * Maps position to fragment for each page created by getItem and not yet destroyed; it is
         * filled in getItem and emptied per position in destroyItem.
         */
        private HashMap<Integer, SearchFilterFragment> mPageReferenceMap;

        public FilterHistoryPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            mContext = context;
            mPageReferenceMap = new HashMap<>();
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            SearchFilterFragment filterFragment;
            switch (position) {
                case 0: // sale tab
                    filterFragment = SearchFilterFragment.newInstance("mode_sale", "");
                    mPageReferenceMap.put(position, filterFragment);
                    return filterFragment;
                case 1: // rent tab
                    filterFragment = SearchFilterFragment.newInstance("mode_rent", "");
                    mPageReferenceMap.put(position, filterFragment);
                    return filterFragment;
                case 2: // sale and rent tab
                    filterFragment = SearchFilterFragment.newInstance("mode_both", "");
                    mPageReferenceMap.put(position, filterFragment);
                    return filterFragment;
                default:
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // This is the same lookup as in the search adapter, upper-cased for the filter tab
            // strip.
            return CREAUtils.getStringByResourceID(mContext, titles_resourceID[position], titles[position]).toUpperCase();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry keeps getFragment from handing out a fragment that the pager has
            // already torn down.
            mPageReferenceMap.remove(position);
        }

        /**
         * Returns null when the page at key is not currently held, such as a page the pager
         * destroyed after the user swiped away from it.
         */
        public SearchFilterFragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }
    }

}
