/*
 * Shows the stored search history newest first and lets the user open, swipe away or clear its
 * entries. The list read from the database is reversed in place and handed to the adapter, and the
 * delete-all confirmation later clears that same list before telling the adapter. The list sits
 * inside the swipe manager's wrapper adapter, with a touch guard beside it. Both the adapter's
 * removal callback and the delete-all action refresh the button under the list, so it is hidden
 * whenever no search is left. Both managers and the wrapper are released when the view is torn
 * down.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.SearchHistoryAdapter;
import ca.solredor.realtor.interfaces.OnSearchLocationClickedListener;
import ca.solredor.realtor.utils.CREAUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.Collections;
import java.util.List;

/**
 * The past searches, most recent first. A tap hands the search to the activity when it is an
 * {@link OnSearchLocationClickedListener}; a swipe deletes one search after a confirmation, and
 * the button under the list deletes them all.
 */
public class SearchHistoryFragment extends Fragment {

    private List<Search> searches;
    private SearchHistoryAdapter adapter;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    private View deleteAllButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_history, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.search_history_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The history is stored oldest first.
        searches = SearchDatabaseUtil.getAllSearchHistory(getActivity());
        // The reversed list is the one passed to the adapter below, so it must be in display order
        // before the adapter is built.
        Collections.reverse(searches);

        adapter = new SearchHistoryAdapter(getActivity(), searches, new SearchHistoryAdapter.onSearchHistoryItemClickListener() {
            @Override
            public void onSearchHistoryItemClick(Search item) {
                // getActivity() is null once the fragment is detached, and instanceof is then
                // false, so a late tap does nothing instead of failing.
                if (getActivity() instanceof OnSearchLocationClickedListener) {
                    ((OnSearchLocationClickedListener) getActivity()).onSearchLocationClicked(item);
                }
            }
        }, true, false);
        // Stable ids must be set before the adapter gets observers, which happens once the wrapper
        // is set on the list.
        adapter.setHasStableIds(true);
        adapter.setEventListener(new SearchHistoryAdapter.EventListener() {
            @Override
            public void onItemRemoved() {
                // Keeps the button in step after a single swipe deletes the last search.
                updateDeleteAllButton();
            }
        });

        // The adapter's swipe-to-delete needs the swipe manager's wrapper and touch guard.
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);
        swipeManager = new RecyclerViewSwipeManager();
        wrappedAdapter = swipeManager.createWrappedAdapter(adapter);
        list.setAdapter(wrappedAdapter);
        touchGuardManager.attachRecyclerView(list);
        swipeManager.attachRecyclerView(list);

        deleteAllButton = view.findViewById(R.id.search_history_delete_all);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the same server string for its title and its confirming button.
                new MaterialDialog.Builder(getContext())
                        .title(CREAUtils.getStringByResourceID(getContext(), "4268"))
                        .content(R.string.search_history_delete_all_question)
                        .positiveText(CREAUtils.getStringByResourceID(getContext(), "4268"))
                        .negativeText(CREAUtils.getStringByResourceID(getContext(), "4269"))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The database is cleared first; the in-memory list is then
                                // emptied and the adapter redrawn, so the screen shows what is
                                // stored.
                                SearchDatabaseUtil.deleteAllSearchHistory(getContext());
                                searches.clear();
                                adapter.notifyDataSetChanged();
                                updateDeleteAllButton();
                            }
                        })
                        .show();
            }
        });
        // Called once here so an empty history opens with no button.
        updateDeleteAllButton();
        return view;
    }

    /**
     * GONE rather than INVISIBLE, so an empty history leaves no gap under the list.
     */
    private void updateDeleteAllButton() {
        deleteAllButton.setVisibility(searches.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // The managers and the wrapper are released before super, while the view they were
        // attached to still exists.
        swipeManager.release();
        touchGuardManager.release();
        WrapperAdapterUtils.releaseAll(wrappedAdapter);
        super.onDestroyView();
    }
}
