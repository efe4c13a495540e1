/*
 * Builds the mortgage preferences screen by inflating its layout, filling a ViewPager with pages
 * from PreferencesMortgagePagerAdapter and linking a SlidingTabLayout to that pager, so tapping a
 * tab and swiping a page move together.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.PreferencesMortgagePagerAdapter;
import ca.solredor.realtor.views.SlidingTabLayout;

public class PreferencesMortgageFragment extends Fragment
{
    /**
     * Bound in onCreateView and kept so the tab strip stays reachable for as long as the
     * fragment's view exists.
     */
    SlidingTabLayout preferencesMortgageCalculatorTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_preferences_mortgage, container, false);

        ViewPager vpPager = (ViewPager) fragmentView.findViewById(R.id.vpPager);
        vpPager.setAdapter(buildAdapter());
        preferencesMortgageCalculatorTabs = (SlidingTabLayout) fragmentView.findViewById(R.id.preference_mortgage_slide_tab);
        preferencesMortgageCalculatorTabs.setDistributeEvenly(false);
        // The pager already has its adapter at this point, so the tabs are linked to a pager that
        // has pages.
        preferencesMortgageCalculatorTabs.setViewPager(vpPager);

        return fragmentView;
    }

    private PagerAdapter buildAdapter()
    {
        // Uses the child fragment manager, so the page fragments are nested in this fragment and
        // follow its lifecycle rather than the activity's.
        return new PreferencesMortgagePagerAdapter(getActivity(), getChildFragmentManager());
    }
}
