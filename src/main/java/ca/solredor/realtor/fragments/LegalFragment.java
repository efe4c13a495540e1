/*
 * Shows the legal pages as swipeable pages by inflating the legal layout and giving its ViewPager
 * a LegalPagerAdapter.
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
import ca.solredor.realtor.adapters.LegalPagerAdapter;

public class LegalFragment extends Fragment {

    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_legal, container, false);
        initView(v);
        initListeners(v);
        return v;
    }

    private void initView(View v) {
        pager = (ViewPager)v.findViewById(R.id.vpPager);

        ViewPager vpPager = (ViewPager) v.findViewById(R.id.vpPager);
        vpPager.setAdapter(buildAdapter());

    }

    private PagerAdapter buildAdapter() {
        // Using the child fragment manager ties the pager's page fragments to this fragment's
        // lifecycle rather than to the activity's.
        return(new LegalPagerAdapter(getActivity(),getChildFragmentManager()));
    }

    private void initListeners(View v) {

    }
}
