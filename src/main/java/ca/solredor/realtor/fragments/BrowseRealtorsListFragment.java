/*
 * Shows a list of realtors passed in through the fragment arguments, sorted by a chosen key, with
 * swipe handling from the advrecyclerview managers and an empty-state view that has a search
 * button. onCreateView reads the arguments, builds the views and the adapter, then calls
 * sortRealtors. sortRealtors reorders mRealtors in place, hands the list and sort index to the
 * adapter, updates the sort label and reports the order to the host activity's
 * RealtorListListener. updateRealtorsList reloads the list from the server, and onResume calls it
 * after the user returns from the search screen. An adapter data observer keeps the empty and
 * content views in step with the item count, and onDestroyView tears everything down so a new view
 * can rebuild it.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.SearchRealtorsActivity;
import ca.solredor.realtor.adapters.RealtorsListingAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.RealtorListListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.SimpleDividerItemDecoration;
import ca.solredor.realtor.utils.comparators.RealtorCityComparator;
import ca.solredor.realtor.utils.comparators.RealtorFirstNameComparator;
import ca.solredor.realtor.utils.comparators.RealtorLastNameComparator;
import ca.solredor.realtor.utils.comparators.RealtorOfficeNameComparator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrowseRealtorsListFragment extends Fragment {

    private static String TAG = BrowseRealtorsListFragment.class.getSimpleName();
    /**
     * Replaced by the argument list in onCreateView and by the server list in updateRealtorsList;
     * sortRealtors sorts it in place and gives it to the adapter.
     */
    private ArrayList<Individual> mRealtors = new ArrayList<>();

    /**
     * Loaded from a string array of resource IDs and rewritten in place to their text, so the
     * dialog's item index equals the value stored in mSortDone.
     */
    private String[] mSortTexts;
    private RealtorsListingAdapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Set once the swipe and touch-guard managers are attached to mRecyclerView; onDestroyView
     * resets it so a recreated view attaches them again.
     */
    private boolean mRecyclerAttached;
    private RealtorListListener mListener;
    private View loadingView;
    private TextView mSortText;
    private RelativeLayout mSortSelector;
    private View mSortSeparator;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Current sort option index, shared by the sort dialog, the adapter and the sort label; values
     * above 7 leave the label blank.
     */
    private int mSortDone = 0;
    /**
     * Toolbar height in pixels from the theme, used only by isScrollViewScrollable.
     */
    private int mToolbarSize;
    private boolean myRealtorsMode = false;
    private View contentView;
    private View emptyView;
    private Button searchRealtorButton;
    private String mReferenceNumber;

    /**
     * Set when the empty-state search button opens SearchRealtorsActivity, so the next onResume
     * reloads the list once and then clears it.
     */
    private boolean cameBackFromSearch = false;

    public BrowseRealtorsListFragment() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_browse_realtors_list, container, false);

        // All four arguments are read here; getArguments() must be non-null, and
        // realtors_sort_type must be present because casting a missing value to int throws.
        mRealtors = (ArrayList<Individual>) getArguments().get("realtors_results");
        mSortDone = (int) getArguments().get("realtors_sort_type");
        myRealtorsMode = getArguments().getBoolean("my_stuff_mode");
        mReferenceNumber = getArguments().getString("email_reference_number");

        mSortTexts = getResources().getStringArray(R.array.realtor_sort_options);
        loadingView = view.findViewById(R.id.loading_view);

        // Each array entry holds a resource ID and is replaced by its looked-up text.
        int i = 0;
        for (String text : mSortTexts) {
            mSortTexts[i] = CREAUtils.getStringByResourceID(getActivity(), text);
            i++;
        }

        // Resolves the theme's actionBarSize to pixels, defaulting to 0 when absent; the
        // TypedArray is recycled once read.
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        mToolbarSize = (int) ta.getDimension(0, 0);
        ta.recycle();

        // initView must run first because initListeners sets listeners on the views it finds, and
        // both must run before sortRealtors, which does nothing while mAdapter is null.
        initView(view);
        initListeners(view);

        // Sorting the updated results
        sortRealtors();

        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.realtor_list);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSortText = (TextView) view.findViewById(R.id.sort_text);
        mSortSelector = (RelativeLayout) view.findViewById(R.id.sort_selector);
        mSortSeparator = view.findViewById(R.id.sort_separator);

        // In my-realtors mode the list cannot be re-sorted, so the selector and its separator are
        // hidden.
        if (myRealtorsMode) {
            mSortSelector.setVisibility(View.GONE);
            mSortSeparator.setVisibility(View.GONE);
        }

        contentView = view.findViewById(R.id.browse_realtors_contentview);
        emptyView = view.findViewById(R.id.browse_realtors_emptyview);
        searchRealtorButton = (Button)view.findViewById(R.id.empty_search_button);
    }

    private void initListeners(View view) {

        mSortSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-choice dialog over mSortTexts with the current index preselected; picking
                // an item stores its index and re-sorts at once, and returning true accepts the
                // choice.
                new MaterialDialog.Builder(getActivity())
                        .title(CREAUtils.getStringByResourceID(getActivity(), "2381", R.string.search_realtors_results_sort_title))
                        .items(mSortTexts)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                mSortDone = which;
                                sortRealtors();
                                return true;
                            }
                        })
                        .positiveColorRes(R.color.blueBtnColor)
                        .negativeColor(Color.GRAY)
                        .itemColor(Color.GRAY)
                        .positiveText(CREAUtils.getStringByResourceID(getActivity(), "2336", R.string.dialog_apply))
						.negativeText(CREAUtils.getStringByResourceID(getActivity(), "103", R.string.dialog_cancel))
                        .show().setSelectedIndex(mSortDone);
            }
        });

        // Setup a recyclerview
        mAdapter = new RealtorsListingAdapter(getActivity(), mRealtors, mSortDone, myRealtorsMode, mReferenceNumber,
                new RealtorsListingAdapter.RealtorViewHolder.RealtorClickListener() {
                    @Override
                    public void onClick(View v, int currentPosition) {
                        // Forwards the tapped position in the list the adapter currently holds to
                        // the host activity.
                        if (mListener != null) {
                            mListener.OnRealtorClick(currentPosition);
                        }
                    }
                });

        // The guard blocks vertical scrolling while swipe animations run; both managers are
        // attached to the RecyclerView later, in sortRealtors.
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        mAdapter.setEventListener(new RealtorsListingAdapter.EventListener() {
            @Override
            public void onItemRemoved() {
                // A removal is reported to the host activity and logged as an analytics event.
                if (mListener != null) {
                    mListener.OnRealtorRemoved();
                }

                CREAAnalytics.getInstance(getActivity()).event("My realtor", "navigation", "click", "Realtor removed from My REALTORS");
            }

            @Override
            public void onItemPinned(int position) {
                Toast.makeText(getActivity(), "onItemPinned: " + position, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemViewClicked(View v, boolean pinned) {
                Toast.makeText(getActivity(), "onItemViewClicked: " + pinned, Toast.LENGTH_SHORT).show();
            }
        });

        // The RecyclerView gets this swipe wrapper rather than mAdapter, so swipe handling sits
        // between the list and the adapter.
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mAdapter);

        // Any change, insertion or removal on mAdapter rechecks whether the empty view should
        // replace the content; notifyDataSetChanged in sortRealtors reaches onChanged.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkIfEmpty();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkIfEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkIfEmpty();
            }
        };

        // Registered on mAdapter itself, not the wrapper; onDestroyView unregisters it.
        mAdapter.registerAdapterDataObserver(adapterDataObserver);

        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        searchRealtorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving so onResume knows to reload the list when the user comes
                // back.
                cameBackFromSearch = true;
                startActivity(new Intent(getActivity(), SearchRealtorsActivity.class));
                CREAAnalytics.getInstance(getActivity()).event("My realtor", "navigation", "click", "My REALTORS - Find a Realtor");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if(cameBackFromSearch) {
            updateRealtorsList();
            cameBackFromSearch = false;
        }
    }

    public void updateRealtorsList() {
        // The loading view shows until the request succeeds or fails. The language argument is the
        // stored default language index plus one as text, so an index of 0 is sent as "1".
        loadingView.setVisibility(View.VISIBLE);
        Consumer.getCurrent(getContext()).getRealtorsDetails(getContext(), String.valueOf(CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1), new Consumer.OnGotDetailListener<List<Individual>>() {
            @Override
            public void onGotDetail(List<Individual> individualList) {
                // The server list must be an ArrayList for this cast. It replaces mRealtors and is
                // re-sorted with the current mSortDone, which also pushes it to the adapter; if
                // the view was destroyed meanwhile, mAdapter is null and sortRealtors does
                // nothing.
                mRealtors = (ArrayList<Individual>) individualList;
                sortRealtors();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailedGetDetail() {
                Toast.makeText(getContext(), "Failed to load realtors", Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void sortRealtors() {

        // Sorting the updated results
        if (mAdapter != null) {
            // Each case sorts in place, and the descending orders wrap the same comparator in
            // Collections.reverseOrder. An index that matches no case keeps the current order but
            // is still passed on below.
            switch (mSortDone) {
                case CreaConstants.REALTORS_SORT_LN_ASC:
                    Collections.sort(mRealtors, new RealtorLastNameComparator());
                    break;
                case CreaConstants.REALTORS_SORT_LN_DESC:
                    Collections.sort(mRealtors, Collections.reverseOrder(new RealtorLastNameComparator()));
                    break;
                case CreaConstants.REALTORS_SORT_CY_ASC:
                    Collections.sort(mRealtors, new RealtorCityComparator());
                    break;
                case CreaConstants.REALTORS_SORT_CY_DESC:
                    Collections.sort(mRealtors, Collections.reverseOrder(new RealtorCityComparator()));
                    break;
                case CreaConstants.REALTORS_SORT_ON_ASC:
                    Collections.sort(mRealtors, new RealtorOfficeNameComparator());
                    break;
                case CreaConstants.REALTORS_SORT_ON_DESC:
                    Collections.sort(mRealtors, Collections.reverseOrder(new RealtorOfficeNameComparator()));
                    break;
                case CreaConstants.REALTORS_SORT_FN_ASC:
                    Collections.sort(mRealtors, new RealtorFirstNameComparator());
                    break;
                case CreaConstants.REALTORS_SORT_FN_DESC:
                    Collections.sort(mRealtors, Collections.reverseOrder(new RealtorFirstNameComparator()));
                    break;
            }

            mAdapter.setRealtors(mRealtors, mSortDone);
            mAdapter.notifyDataSetChanged();

            // The label joins the sort prefix, a space and the chosen option text, so mSortDone
            // must be a valid index into mSortTexts here.
            if (mSortDone > 7) {
                mSortText.setText("");
            } else {
                mSortText.setText(CREAUtils.getStringByResourceID(getActivity(), "2145", R.string.search_realtors_results_sort) + " " + mSortTexts[mSortDone]);
            }

            // mListener is set in onAttach, which runs before onCreateView, so the host already
            // receives the initial sort.
            mListener.OnRealtorsSort(mRealtors, mSortDone);

            // The swipe and touch-guard managers are attached only once per view, after the first
            // data is set on the adapter.
            if (!mRecyclerAttached) {
                mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
                mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
                mRecyclerAttached = true;
            }

            // Also rechecks the empty state directly after the adapter update.
            checkIfEmpty();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement RealtorListListener; otherwise attaching throws
        // ClassCastException with a descriptive message.
        try {
            mListener = (RealtorListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRealtorClickListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: release the managers, unregister the observer while mAdapter is still
        // set, detach the adapter, then release the wrapper chain. Nulling the fields lets the
        // next onCreateView build fresh ones.
        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        mAdapter.unregisterAdapterDataObserver(adapterDataObserver);

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;
        mRecyclerAttached = false;
        super.onDestroyView();
    }

    private void checkIfEmpty() {
        // Counts items through the adapter the RecyclerView holds, which is the swipe wrapper.
        // With 0 items the empty view shows and the content hides, otherwise the reverse; nothing
        // happens when no adapter is set.
        if (emptyView != null && mRecyclerView.getAdapter() != null) {
            final boolean emptyViewVisible = mRecyclerView.getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            contentView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    public void setSelectedRealtor(int selectedRealtor) {
        // Ignores indices at or past the adapter's item count, and ignores calls made while no
        // adapter exists.
        if (mAdapter != null && selectedRealtor < mAdapter.getItemCount()) {
            mAdapter.setSelected(selectedRealtor);
        }
    }

    private boolean isScrollViewScrollable() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Available height is the screen height minus the toolbar, the status bar and 50 more
        // pixels, e.g. 1920 - (168 + 72 + 50) = 1630. The list counts as scrollable when its
        // laid-out rows are taller than that.
        int height = (displaymetrics.heightPixels - (mToolbarSize + CREAUtils.getStatusBarHeight(getActivity()) + 50));

        return height < totalHeightOfScrollViewChildren();
    }

    private int totalHeightOfScrollViewChildren() {
        int totalHeight = 0;
        int count = mLayoutManager.getChildCount();

        // Sums only the child views the RecyclerView currently holds, which are the rows laid out,
        // not every adapter item.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            totalHeight += mRecyclerView.getChildAt(i).getHeight();
        }
        return totalHeight;
    }
}
