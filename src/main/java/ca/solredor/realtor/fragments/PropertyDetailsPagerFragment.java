/*
 * Shows a swipeable pager of listing details, one child page per listing, taken from the shared
 * current-listing list in BigDataHelper. onCreateView reads the arguments, builds or reuses the
 * adapter, wires the pager, and shows an empty view when there are no listings. Every page change
 * goes through onPageSelectedInternal. It cancels the detail request of the page in
 * mPreviousPosition, records the new position and starts that page's request. The adapter maps
 * positions to live page fragments so the host can reach a page for directions, realtors or a
 * refresh. The host activity must implement PagerScrollListener, which is enforced in onAttach.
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
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.ListedPropertiesActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.PagerScrollListener;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.WrappingViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyDetailsPagerFragment extends Fragment {

    private static String TAG = "PropertyDetailsPagerFragment";

    private PagerScrollListener mListener;
    private List<Listing> mProperties;
    private ViewPager mPager;

    private View contentView, emptyView;
    private PropertiesDetailsPagerAdapter mAdapter;
    /**
     * mPreviousPosition holds the index of the last selected page; getPosition exposes it and it
     * decides which request to cancel next.
     */
    private int mInitialPosition, mPreviousPosition;
    private String mKeywords;
    /**
     * Together these choose the empty-view texts in initView, and notifyDataSetChanged(int)
     * filters favourites only when both are true.
     */
    private boolean myStuffMode = false, myFavouriteMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_property_details_pager, container, false);
        mProperties = BigDataHelper.getInstance().getCurrentListings();
        // The fragment must be created with arguments; a missing "position" key yields 0.
        mInitialPosition = getArguments().getInt("position");
        myStuffMode = getArguments().getBoolean("my_stuff_mode", false);
        myFavouriteMode = getArguments().getBoolean("favourite_mode", false);
        mKeywords = getArguments().getString("keyword", null);

        if (getArguments().getBoolean("extra_recently_viewed_mode")) {
            CREAAnalytics.getInstance(getActivity()).event("","navigation", "click", "Recently Viewed property viewed");
        }

        // The adapter field outlives the view, so when the view is recreated only its list is
        // replaced instead of building a second adapter.
        if (mAdapter == null) {
            mAdapter = new PropertiesDetailsPagerAdapter(getChildFragmentManager(), getActivity(), mProperties, mKeywords, mInitialPosition);
        } else {
            mAdapter.setListing(mProperties);
        }
        initView(v);
        initListeners(v);

        checkIfEmpty();
        // Seeding with the initial page makes the first swipe cancel the initial page's request
        // and picks the right analytics direction.
        mPreviousPosition = mInitialPosition;
        return v;
    }

    private void initView(final View v) {
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mAdapter.setPager((WrappingViewPager) mPager);
        mPager.setCurrentItem(mInitialPosition);
        // requestDetails only acts on pages already in the adapter's reference map, which getItem
        // fills while the pager lays out; posting defers the call until after that pass.
        mPager.post(new Runnable() {

            @Override
            public void run() {
                mAdapter.requestDetails(mInitialPosition);
            }
        });

        contentView = v.findViewById(R.id.pager);
        emptyView = v.findViewById(R.id.browse_listing_details_pager_emptyview);
        // When both modes are on, the favourites texts are set, and the subtitle is then hidden so
        // only the image and title remain.
        if (myStuffMode && myFavouriteMode) {
            v.findViewById(R.id.browse_realtors_empty_img).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.browse_realtors_empty_title)).setText(CREAUtils.getStringByResourceID(getActivity(), "2221", R.string.favourite_properties_my_stuff_empty_title));
            ((TextView) v.findViewById(R.id.browse_realtors_empty_subtitle)).setText(CREAUtils.getStringByResourceID(getActivity(), "2222", R.string.favourite_properties_my_stuff_empty_subtitle));
            v.findViewById(R.id.browse_realtors_empty_subtitle).setVisibility(View.GONE);
        } else if (myStuffMode) {
            ((TextView) v.findViewById(R.id.browse_realtors_empty_title)).setText(CREAUtils.getStringByResourceID(getActivity(), "2237", R.string.recent_properties_my_stuff_empty_title));
            ((TextView) v.findViewById(R.id.browse_realtors_empty_subtitle)).setText(CREAUtils.getStringByResourceID(getActivity(), "2238", R.string.recent_properties_my_stuff_empty_subtitle));
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page instead of
        // reusing stale ones.
        mAdapter.notifyDataSetChanged();
    }

    private void initListeners(View v) {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageSelectedInternal(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Public so updateFavProperties can replay a selection. For example, moving from page 3 to 2
     * logs "Previous Property Detail". Reselecting the same page logs nothing but still cancels
     * and re-requests that page.
     */
    public void onPageSelectedInternal(int position) {
        if (mListener != null) {
            mListener.onPagerScrolled(position);
        }
        if (position < mPreviousPosition) {
            CREAAnalytics.getInstance(getActivity()).screen("Previous Property Detail");
        } else if (position > mPreviousPosition) {
            CREAAnalytics.getInstance(getActivity()).screen("Next Property Detail");
        }

        mAdapter.cancelRequestDetails(mPreviousPosition);
        mPreviousPosition = position;
        mAdapter.requestDetails(position);
    }

    /**
     * Either refreshes the existing adapter with mProperties or creates one. The posted jump
     * always returns the pager to the opening position, not the page currently shown.
     */
    public void updateProperties() {
        if (mAdapter != null) {
            mAdapter.setListing(mProperties);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new PropertiesDetailsPagerAdapter(getChildFragmentManager(), getActivity(), mProperties, mKeywords, mInitialPosition);
            mPager.setAdapter(mAdapter);
            mAdapter.setPager((WrappingViewPager) mPager);
        }

        mPager.post(new Runnable() {

            @Override
            public void run() {
                mPager.setCurrentItem(mInitialPosition);
            }
        });
        checkIfEmpty();
    }

    /**
     * Does nothing before the adapter exists. The posted step skips an empty list, and calls
     * onPageSelectedInternal itself so the detail request is issued even if the pager's current
     * item does not change.
     */
    public void updateFavProperties(final int position) {
        if (mAdapter != null) {
            mAdapter.setListing(mProperties);
            mAdapter.notifyDataSetChanged();
            checkIfEmpty();
            mPager.post(new Runnable() {

                @Override
                public void run() {
                    if (mProperties.size() > 0) {
                        mPager.setCurrentItem(position);
                        onPageSelectedInternal(position);
                    }
                }
            });
        }
    }

    /**
     * No-op until initView has found the empty view. Inside ListedPropertiesActivity an empty list
     * also hides the host's bottom bar.
     */
    void checkIfEmpty() {
        if (emptyView != null && mAdapter != null) {
            final boolean empty = mAdapter.getCount() == 0;
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            contentView.setVisibility(empty ? View.GONE : View.VISIBLE);
            if (empty && getActivity() != null && getActivity() instanceof ListedPropertiesActivity) {
                ((ListedPropertiesActivity) getActivity()).invisibleBottomBar();
            }
        }
    }

    /**
     * In favourite my-stuff mode, unfavourited listings are dropped and the position is clamped
     * against the new list. Example: 5 listings with 2 unfavourited leave 3, so position 4 becomes
     * 0. The chosen page is then told to refresh. A negative position means the pager's current
     * item, but inside that mode a negative value is already reset to 0.
     */
    public void notifyDataSetChanged(int position) {
        if (mPager != null && mAdapter != null) {
            if (myStuffMode && myFavouriteMode) {
                // Removing from a copy lets the loop walk mProperties without modifying the list
                // it iterates; remove(Object) drops the first equal element.
                ArrayList<Listing> properties = new ArrayList<>(mProperties);
                for (Listing prop : mProperties) {
                    if (!prop.Favorited) {
                        properties.remove(prop);
                    }
                }
                // Goes through setProperties(List), which updates mProperties and the pager when
                // the view exists and otherwise only stores the list in BigDataHelper.
                setProperties(properties);
                if(position >= mProperties.size() || position < 0)
                    position = 0;
                mAdapter.cancelRequestDetails(mPreviousPosition);
                mPreviousPosition = position;
                mAdapter.requestDetails(position);
            }
            Fragment df;
            if (position >= 0) {
                df = mAdapter.getFragment(position);
            } else {
                df = mAdapter.getFragment(mPager.getCurrentItem());
            }
            if (null != df && df instanceof PropertyDetailsFragment) {
                ((PropertyDetailsFragment) df).notifyDataChanged();
            }

        }
    }

    public void notifyDataSetChanged() {
        if (mPager != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents of the list mProperties points to, which after onCreateView is the
     * list obtained from BigDataHelper; a null argument is ignored.
     */
    public void setNewData(ArrayList<Listing> mNewListings) {
        if (mNewListings != null) {
            mProperties.clear();
            mProperties.addAll(mNewListings);
            notifyDataSetChanged();
        }
    }

    /**
     * Ignored until the view and adapter exist; the new list is shown and the given page is
     * selected after the next layout.
     */
    public void setProperties(List<Listing> properties, int position) {
        if (mAdapter != null && mPager != null) {
            mProperties = properties;
            updateFavProperties(position);
        }
    }

    /**
     * Jumps without animation; before the view is created the call is ignored.
     */
    public void setPagerPage(int position) {
        if (  mPager != null )
            mPager.setCurrentItem(position, false);

    }

    /**
     * Before the view exists the list is parked in BigDataHelper, where onCreateView reads it.
     */
    public void setProperties(List<Listing> properties) {
        if (getView() != null ) {
            mProperties = properties;
            updateProperties();
        } else {
            getArguments();
            BigDataHelper.getInstance().setCurrentListings(properties);
        }
    }

    public void launchDirections(int index) {
        mAdapter.launchDirections(index);
    }

    public List<Individual> getRealtorList(int index) {
        return mAdapter.getRealtorList(index);
    }

    public int getPosition() {
        return mPreviousPosition;
    }

    /**
     * Any host that does not implement PagerScrollListener fails here with a ClassCastException
     * naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (PagerScrollListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPagerScrolled");
        }
    }

    // ADAPTER
    public static class PropertiesDetailsPagerAdapter extends
            FragmentStatePagerAdapter implements PropertyDetailsFragment.LoadingListener {

        private Context mContext;
        private List<Listing> mProperties;
        private int mInitialPosition;
        private String mKeywords;
        /**
         * Holds the fragments made by getItem until destroyItem removes them, so lookups return
         * null for pages the pager is not keeping; each helper below checks for that.
         */
        private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<>();
        private WrappingViewPager mPager;

        public PropertiesDetailsPagerAdapter(FragmentManager fm, Context ctxt,
                                             List<Listing> l, String keyword, int initialPos) {
            super(fm);
            mContext = ctxt;
            mProperties = l;
            mKeywords = keyword;
            mInitialPosition = initialPos;
        }

        public void setPager(WrappingViewPager pager) {
            mPager = pager;
        }

        @Override
        public int getCount() {
            return mProperties.size();
        }

        /**
         * Only the first build of the initial page gets "auto_request"; later rebuilds of that
         * page, for example after notifyDataSetChanged, rely on requestDetails instead.
         */
        private boolean mFirstFragment = true;

        @Override
        public Fragment getItem(int position) {
            PropertyDetailsFragment frag = new PropertyDetailsFragment();
            // The pager adapter registers itself as each page's loading listener.
            frag.setOnLoadingListener(this);
            Bundle args = new Bundle();
            args.putParcelable("properties_results", mProperties.get(position));
            args.putString("keyword", mKeywords);
            if (mFirstFragment && mInitialPosition == position) {
                mFirstFragment = false;
                args.putBoolean("auto_request", true);
            }
            frag.setArguments(args);
            mPageReferenceMap.put(position, frag);
            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the reference after the base class has removed the fragment, so getFragment
            // returns null for pages no longer held.
            mPageReferenceMap.remove(position);
        }

        public void setListing(List<Listing> l) {
            mProperties = l;
        }

        public Fragment getFragment(int index) {
            return mPageReferenceMap.get(index);
        }

        public void launchDirections(int index) {
            if (mPageReferenceMap.get(index) != null) {
                ((PropertyDetailsFragment) mPageReferenceMap.get(index)).launchDirections(false);
            }
        }

        public List<Individual> getRealtorList(int index) {
            return mPageReferenceMap.get(index) != null ? ((PropertyDetailsFragment) mPageReferenceMap
                    .get(index)).getRealtorList() : null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager recreate all pages after a data change,
            // so pages never show a listing from the previous list.
            return POSITION_NONE;
        }

        public void cancelRequestDetails(int position) {
            if (mPageReferenceMap.get(position) != null) {
                ((PropertyDetailsFragment) mPageReferenceMap.get(position)).cancelDetailsRequest();
            }

        }

        public void requestDetails(int position) {
            if (mPageReferenceMap.get(position) != null) {
                ((PropertyDetailsFragment) mPageReferenceMap.get(position)).requestDetails();
            }
        }

        @Override
        public void onLoadingCompleted() {
        }
    }

}
