/*
 * Shows one RealtorDetailsFragment per Individual in a ViewPager that the user swipes through,
 * opening at the position passed in the arguments. onCreateView reads the realtor list and the
 * email fields from the arguments and hands them to a nested FragmentStatePagerAdapter. initView
 * then wires up the pager, shows an empty view when the list has no entries, and jumps to the
 * start page. The adapter keeps a map of live pages by position, so createContactCurrent can reach
 * the page on screen. Page selections are forwarded to the host activity, which onAttach requires
 * to implement both listener interfaces.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.PagerScrollListener;
import ca.solredor.realtor.interfaces.RealtorListListener;

import java.util.HashMap;
import java.util.List;

public class RealtorDetailsPagerFragment extends Fragment {
    private static String TAG = "RealtorDetailsPagerFragment";

    /**
     * Host activity as cast in onAttach; it receives the index of each newly selected page.
     */
    private PagerScrollListener mListener;
    private RealtorListListener onRealtorListListener;
    private List<Individual> mRealtors;
    private String mReferenceNumber;
    private String mPropertyId;
    private String mAddress;
    private int mInitialPosition;
    private View contentView;
    private View emptyView;
    private ViewPager mPager;
    private RealtorsDetailsPagerAdapter mAdapter;
    /**
     * Builds each page from the Individual at its position plus the shared email fields. It
     * records each page it creates in mPageReferenceMap until the pager destroys it.
     */
    public static class RealtorsDetailsPagerAdapter extends FragmentStatePagerAdapter {
        private Context mContext;
        private List<Individual> mRealtors;
        /**
         * Live pages by position: filled in getItem and cleared in destroyItem, so a lookup for a
         * page not currently instantiated returns null.
         */
        private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<>();
        private String mReferenceNumber;
        private String mPropertyId;
        private String mAddress;


        public RealtorsDetailsPagerAdapter(FragmentManager fm, Context mContext, List<Individual> mRealtors, String mReferenceNumber, String mPropertyId, String mAddress) {
            super(fm);
            this.mContext = mContext;
            this.mRealtors = mRealtors;
            this.mReferenceNumber = mReferenceNumber;
            this.mPropertyId = mPropertyId;
            this.mAddress = mAddress;
        }

        /**
         * Leaves the three email fields null, so pages built by this adapter put null under those
         * argument keys.
         */
        public RealtorsDetailsPagerAdapter(FragmentManager fm, Context mContext, List<Individual> mRealtors) {
            super(fm);
            this.mContext = mContext;
            this.mRealtors = mRealtors;
        }

        @Override
        public int getCount() {
            // Page count follows the current list, so setRealtors followed by notifyDataSetChanged
            // changes how many pages exist.
            return mRealtors.size();
        }

        @Override
        public Fragment getItem(int position) {
            RealtorDetailsFragment fragment = new RealtorDetailsFragment();
            Bundle args = new Bundle();
            // Each page gets its Individual under the same key this fragment reads its list from,
            // plus the email fields, which are identical for all pages.
            args.putParcelable("realtors_results", (mRealtors.get(position)));
            args.putString("email_reference_number", mReferenceNumber);
            args.putString("email_property_id", mPropertyId);
            args.putString("email_property_address", mAddress);
            fragment.setArguments(args);

            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(position);

        }

        public void setRealtors(List<Individual> mRealtors) {
            this.mRealtors = mRealtors;
        }

        public Fragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages
         * through getItem, so no page keeps an Individual from the previous list.
         */
        @Override
        public int getItemPosition(Object object) {
            //Refresh the entire ViewPager
            return POSITION_NONE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_pager, container, false);
        // Arguments are required here: the list under realtors_results sizes the pager, and a
        // missing position reads as 0, the first page.
        mRealtors = (List<Individual>) getArguments().get("realtors_results");
        mReferenceNumber = getArguments().getString("email_reference_number");
        mPropertyId = getArguments().getString("email_property_id");
        mInitialPosition = getArguments().getInt("position");
        mAddress = getArguments().getString("email_property_address");

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        mAdapter = new RealtorsDetailsPagerAdapter(getChildFragmentManager(), getActivity(), mRealtors, mReferenceNumber, mPropertyId, mAddress);
        initView(view);
        initListeners(view);
        return view;
    }

    private void initView(View view) {
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onPagerScrolled(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        contentView = view.findViewById(R.id.browse_realtors_pager_contentview);
        emptyView = view.findViewById(R.id.browse_realtors_pager_emptyview);
        // The list is loaded and the empty view set before the jump, so setCurrentItem sees the
        // final page count.
        updateRealtors();
        mPager.setCurrentItem(mInitialPosition);
    }

    public void updateRealtors() {
        mAdapter.setRealtors(mRealtors);
        mAdapter.notifyDataSetChanged();
        checkIfEmpty();
    }

    /**
     * Does nothing until both the views and the adapter exist. With zero realtors the empty view
     * replaces the pager content; otherwise the reverse.
     */
    void checkIfEmpty() {
        if (emptyView != null && mAdapter != null) {
            boolean emptyViewVisible = mAdapter.getCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            contentView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    public void setPagerPage(int page) {
        mPager.setCurrentItem(page);
    }

    /**
     * Must be called after onCreateView, since updateRealtors uses mAdapter.
     */
    public void setRealtors(List<Individual> realtors) {
        mRealtors = realtors;
        updateRealtors();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If either cast fails, a new exception naming both interfaces is thrown, so a host that
        // lacks them fails at attach time.
        try {
            mListener = (PagerScrollListener) activity;
            onRealtorListListener = (RealtorListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPagerScrolled and OnRealtorListListener");
        }
    }

    private void initListeners(View view) {

    }

    /**
     * Returns the createContact result of the page on screen. That position must be in
     * mPageReferenceMap, that is, created by getItem and not yet destroyed.
     */
    public boolean createContactCurrent() {
        return ((RealtorDetailsFragment) ((RealtorsDetailsPagerAdapter) mPager.getAdapter()).getFragment(mPager.getCurrentItem())).createContact();
    }
}
