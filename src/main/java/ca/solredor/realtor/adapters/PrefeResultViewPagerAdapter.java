/*
 * Supplies the two pages of a FragmentPagerAdapter: a residential fragment at position 0 and a
 * commercial one at position 1. Their titles are fetched through CREAUtils.getStringByResourceID
 * from a key and a string resource.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ca.solredor.realtor.R;
import ca.solredor.realtor.fragments.PrefResultViewComFragment;
import ca.solredor.realtor.fragments.PrefResultViewResFragment;
import ca.solredor.realtor.utils.CREAUtils;

public class PrefeResultViewPagerAdapter extends FragmentPagerAdapter {
	
	Context ctxt = null;

	public PrefeResultViewPagerAdapter(Context ctxt, FragmentManager fm) {
		super(fm);
		this.ctxt = ctxt;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position){
		case 0:
			return new PrefResultViewResFragment();
		case 1:
			return new PrefResultViewComFragment();
		// Mirrors page 0; getCount returns 2, so the pager only asks for positions 0 and 1.
		default:
			return new PrefResultViewResFragment();
		}
	}


	@Override
	public String getPageTitle(int position) {
		switch (position){
		case 0:
			return CREAUtils.getStringByResourceID(ctxt, "2475", R.string.home_tab_res);
		case 1:
			return CREAUtils.getStringByResourceID(ctxt, "2474", R.string.home_tab_com);
		default:
			return CREAUtils.getStringByResourceID(ctxt, "2475", R.string.home_tab_res);
		}
	}

	@Override
	public int getCount() {
		return 2;
	}
}
