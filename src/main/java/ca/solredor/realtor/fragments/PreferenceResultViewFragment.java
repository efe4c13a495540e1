/*
 * Hosts the results-view preferences as pages in a ViewPager with a tab strip above it. The pager
 * adapter supplies the pages, and the tab layout is linked to the pager so a tab and its page
 * follow each other.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.PrefeResultViewPagerAdapter;
import ca.solredor.realtor.views.SlidingTabLayout;

/**
 * A simple {@link Fragment} subclass.
 */
public class PreferenceResultViewFragment extends Fragment {

    SlidingTabLayout prefResultViewTab;

    public PreferenceResultViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_preference_result_view, container, false);

        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.pref_vp_result_view);
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        mViewPager.setAdapter(new PrefeResultViewPagerAdapter(getActivity(), getChildFragmentManager()));

        prefResultViewTab = (SlidingTabLayout) view.findViewById(R.id.pref_tab_result_view);
        // Tabs share the strip width equally, and the strip is linked only after the pager has
        // received its adapter.
        prefResultViewTab.setDistributeEvenly(true);
        prefResultViewTab.setViewPager(mViewPager);

        return view;
    }

}
