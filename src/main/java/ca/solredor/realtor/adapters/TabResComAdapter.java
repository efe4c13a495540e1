/*
 * Feeds a two-tab pager whose pages are both placeholder PositionHolderFragment instances. Each
 * title comes from CREAUtils.getStringByResourceID, given a string key and a fallback resource id.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ca.solredor.realtor.R;
import ca.solredor.realtor.fragments.PositionHolderFragment;
import ca.solredor.realtor.utils.CREAUtils;

public class TabResComAdapter extends FragmentPagerAdapter {

    Context ctxt = null;

    public TabResComAdapter(Context ctxt, FragmentManager fm) {
        super(fm);
        this.ctxt = ctxt;        
    }

    @Override
    public Fragment getItem(int position) {   

        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so both
        // tabs get the same placeholder fragment type.
        return new PositionHolderFragment();
    }

    @Override
    public String getPageTitle(int position) {
        switch (position) {
            case 0:
                return CREAUtils.getStringByResourceID(ctxt, "2475", R.string.home_tab_res);
            case 1:
                return CREAUtils.getStringByResourceID(ctxt, "2474", R.string.home_tab_com);

        }
        // Any position other than 0 or 1 gets the first tab's title.
        return CREAUtils.getStringByResourceID(ctxt, "2475", R.string.home_tab_res);
    }

    @Override
    public int getCount() {

        // Must stay in step with the two titled cases in getPageTitle.
        return 2;
    }
}
