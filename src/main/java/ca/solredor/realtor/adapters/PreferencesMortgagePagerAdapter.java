/*
 * Backs a three-page FragmentPagerAdapter showing the mortgage calculator, land transfer tax and
 * affordability pages, in that order. getItem and getPageTitle must stay in step with each other
 * and with getCount, since the pager asks for positions 0 to getCount() - 1.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ca.solredor.realtor.fragments.PreferencesAffordabilityFragment;
import ca.solredor.realtor.fragments.PreferencesLandFragment;
import ca.solredor.realtor.fragments.PreferencesMortgageCalculatorFragment;

public class PreferencesMortgagePagerAdapter extends FragmentPagerAdapter {
	
	Context ctxt = null;

	public PreferencesMortgagePagerAdapter(Context ctxt, FragmentManager fm) {
		super(fm);
		this.ctxt = ctxt;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {

		case 0: // Fragment # 0
			return new PreferencesMortgageCalculatorFragment();
		case 1: // Fragment # 1
			return new PreferencesLandFragment();
		case 2: // Fragment # 2
			return new PreferencesAffordabilityFragment();		
		default:
			return new PreferencesMortgageCalculatorFragment();
		}
	}
	
	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public String getPageTitle(int position) {
		// Titles are fixed English strings rather than resource lookups; any out-of-range position
		// falls back to the first page's title.
		switch (position) {
		case 0:
			return "Mortgage";
		case 1:
			return "Land Transfer Tax";
		case 2:
			return "Affordability";
		default:
			return "Mortgage";
		}
	}

}
