/*
 * Puts a list of offices in a ViewPager, with one OfficeDetailsFragment per office. The list comes
 * from the "offices_results" argument in onCreateView and can be replaced later through
 * setOffices. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all
 * page fragments from the current list. setOffices and setPagerPage use objects created in
 * onCreateView, so they must not be called before it.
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

import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.realtor.R;

import java.util.List;

/**
 * This fragment will have a ViewPager which lets the user swipe through multiple offices.
 */
public class OfficeDetailsPagerFragment extends BaseFragment {
    private static String TAG = OfficeDetailsPagerFragment.class.getSimpleName();

    private ViewPager mPager;
    private OfficesDetailsPagerAdapter mAdapter;

    private List<Organization> mOffices;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_details_pager, container, false);
        mOffices = (List<Organization>) getArguments().get("offices_results");
        // The child fragment manager keeps the page fragments nested inside this fragment's
        // lifecycle.
        mAdapter = new OfficesDetailsPagerAdapter(getChildFragmentManager(), getActivity(), mOffices);

        initView(v);
        initListeners(v);

        return v;
    }

    private void initView(View v) {
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        updateOffices();
    }

    public void updateOffices() {
        // The adapter keeps its own reference, so a new list must be handed to it before the
        // refresh.
        mAdapter.setOffices(mOffices);
        mAdapter.notifyDataSetChanged();
    }

    public void setPagerPage(int position) {
        mPager.setCurrentItem(position);
    }


    public void setOffices(List<Organization> offices) {
        this.mOffices = offices;
        updateOffices();
    }


    private void initListeners(View v) {
    }

    public static class OfficesDetailsPagerAdapter extends FragmentStatePagerAdapter {
        private Context mContext;
        private List<Organization> mOffices;

        public OfficesDetailsPagerAdapter(FragmentManager fm, Context context, List<Organization> offices) {
            super(fm);
            mContext = context;
            mOffices = offices;
        }

        @Override
        public int getCount() {
            // Fails if the list is null, so the "offices_results" argument must be present.
            return mOffices.size();
        }

        @Override
        public Fragment getItem(int position) {
            OfficeDetailsFragment fragment = new OfficeDetailsFragment();
            Bundle args = new Bundle();
            // Each page gets its single office under the key that OfficeDetailsFragment.onCreate
            // reads.
            args.putParcelable("offices_results", mOffices.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed makes the pager drop and recreate its fragments
            // whenever the office list is updated.
            return POSITION_NONE;
        }

        public void setOffices(List<Organization> offices) {
            this.mOffices = offices;
        }
    }
}
