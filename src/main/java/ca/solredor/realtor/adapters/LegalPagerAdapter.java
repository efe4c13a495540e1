/*
 * Feeds a pager a single page, a terms-of-use fragment.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ca.solredor.realtor.fragments.TermsOfUseFragment;

public class LegalPagerAdapter extends FragmentPagerAdapter {
    Context ctxt = null;

    public LegalPagerAdapter(Context ctxt, FragmentManager mgr) {
        super(mgr);
        this.ctxt = ctxt;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return (new TermsOfUseFragment());
            default:
                return (new TermsOfUseFragment());
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String getPageTitle(int position) {
        // getCount is 1, so only position 0 is asked for. Other positions would also give a terms
        // page, with the title in different capitalisation.
        switch (position) {
            case 0:
                return "Terms Of Use";
            default:
                return "Terms of Use";
        }
    }
}
