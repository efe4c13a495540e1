/*
 * Supplies three SearchFilterFragment pages, for sale, rent and both modes, and keeps weak
 * references to the live pages by position. A SearchFilter passed to setFilter is stored and
 * pushed to every registered page. When the last page is instantiated, the stored filter is pushed
 * again, so pages registered by then receive it too. destroyItem drops a page from the map, so
 * later filters skip it.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.realtor.R;
import ca.solredor.realtor.fragments.SearchFilterFragment;
import ca.solredor.realtor.utils.CREAUtils;

import java.util.Map;
import java.util.WeakHashMap;

public class FilterPagerAdapter extends FragmentStatePagerAdapter {

	private Context mContext;
	private static int NUM_ITEMS = 3;//Always equal to the number of filter views

	private WeakHashMap<Integer, SearchFilterFragment> mPageReferenceMap;

	/**
	 * Indexed by position, in step with titles_resourceID and the cases in getItem; all three must
	 * keep NUM_ITEMS entries.
	 */
	private int[] titles = { R.string.search_filter_sale_tab,
			R.string.search_filter_rent_tab,
			R.string.search_filter_both_tab };
	private String[] titles_resourceID = { "268", "267", "1674" };
	
	private SearchFilter currentFilter = null;
	
	// Constructor to the class
	public FilterPagerAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager);

		this.mContext = context;

		mPageReferenceMap = new WeakHashMap<Integer, SearchFilterFragment>();
	}

	@Override
	public int getCount() {
		return NUM_ITEMS;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class may return a fragment restored from saved state instead of one from
		// getItem, so the fragment is registered here as well.
		SearchFilterFragment s = (SearchFilterFragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, s);
		
		//Une fois la dernière page créée, on applique le filtre courant à toutes les pages
		if(position == NUM_ITEMS - 1)
			setFilter(currentFilter);
		
		return s;
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			SearchFilterFragment frag0 = SearchFilterFragment.newInstance("mode_sale", "");
			mPageReferenceMap.put(position, frag0);
			return frag0;
		case 1:
			SearchFilterFragment frag1 = SearchFilterFragment.newInstance("mode_rent", "");
			mPageReferenceMap.put(position, frag1);
			return frag1;
		case 2:
			SearchFilterFragment frag2 = SearchFilterFragment.newInstance("mode_both", "");
			mPageReferenceMap.put(position, frag2);
			return frag2;
		default:
			return null;
		}
	}

	// Returns the page title for the top indicator
	@Override
	public CharSequence getPageTitle(int position) {
		// The title comes from CREAUtils for the position's resource ID, with the matching titles
		// entry passed along, and is then upper-cased.
		return CREAUtils.getStringByResourceID(mContext, titles_resourceID[position], titles[position]).toUpperCase();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mPageReferenceMap.remove(position);
	}

	public SearchFilterFragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}

	public void setFilter(SearchFilter filter) {
		currentFilter = filter;
		
		for(Map.Entry<Integer, SearchFilterFragment> entry : mPageReferenceMap.entrySet()){
			entry.getValue().setFilter(filter);
		}
	}

	public SearchFilter getCurrentFilter() {
		return currentFilter;
	}
}
