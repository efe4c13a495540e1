/*
 * Gives a two-page FragmentPagerAdapter whose pages are both PositionHolderFragment instances,
 * told apart only by their titles. The titles are taken through CREAUtils.getStringByResourceID
 * from the route_planner_driving and route_planner_walking string resources.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ca.solredor.realtor.R;
import ca.solredor.realtor.fragments.PositionHolderFragment;
import ca.solredor.realtor.utils.CREAUtils;

public class PreferencePropertyTourAdapter extends FragmentPagerAdapter {

	/**
	 * Context used only to look up the tab titles.
	 */
	Context mContext;

	public PreferencePropertyTourAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;

	}

	@Override
	public Fragment getItem(int position) {

		switch (position) {

		case 0:
			return new PositionHolderFragment();
		case 1:
			return new PositionHolderFragment();
		default:
			return new PositionHolderFragment();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {

		switch (position) {

		case 0:
			return CREAUtils.getStringByResourceID(mContext, "1553", R.string.route_planner_driving);
		case 1:
			return CREAUtils.getStringByResourceID(mContext, "1554", R.string.route_planner_walking);

		// Reached only for positions beyond getCount's 2, which the pager does not request.
		default:
			return "page a";
		}
	}

	@Override
	public int getCount() {
		return 2;
	}

}
