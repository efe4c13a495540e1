/*
 * Lists the current Consumer's saved searches, filtered to the app mode and shown in reverse of
 * their stored order, in a RecyclerView. A count is shown against a limit of 50, or 5 for guests.
 * setupUI rebuilds the adapter, the delete-all button and left-swipe deletion on every onResume,
 * while updateUI refills the same list in place after deletions or an app-mode change. Tapping a
 * row passes the Search to the host's OnSearchLocationClickedListener. In my-stuff mode an adapter
 * observer keeps the empty view in sync, and on landscape tablets the first search is opened
 * automatically.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.SavedSearchActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.adapters.SearchHistoryAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.OnSearchLocationClickedListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.location.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavedSearchFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private SearchHistoryAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private OnSearchLocationClickedListener mListener;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Read from the my_stuff_mode argument, false when there are no arguments. It gates the
     * delete-all bar, the adapter's mode flag, empty-state tracking, automatic first selection and
     * the empty-state search button.
     */
    private boolean myStuffMode = false;
    private boolean mRecyclerAttached;
    private TextView mNumberofSavedSearches;
    /**
     * Same view as mRecyclerView, looked up by the same id, and toggled against emptyView.
     */
    private View contentView;
    private View emptyView;
    private CREAResourceButton deleteButton;
    private Button searchButton;
    /**
     * Filtered, reversed list given to mAdapter in setupUI. updateUI and the swipe delete change
     * this same object, and swipe positions index into it.
     */
    private List<Search> searchList;
    private LinearLayout deleteLayout;
    /**
     * Helper attached by the last setupUI call, kept so the next call can detach it before
     * attaching a new one.
     */
    private ItemTouchHelper mTouchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_search, container, false);

        if (getArguments() != null) {
            myStuffMode = getArguments().getBoolean("my_stuff_mode");
        }

        initView(view);
        setHasOptionsMenu(true);
        return view;
    }

    private void initView(View v) {

        mRecyclerView = (RecyclerView) v.findViewById(R.id.search_history);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mNumberofSavedSearches = (TextView) v.findViewById(R.id.saved_searches_number);
        mRecyclerView.setLayoutManager(mLayoutManager);
        contentView = v.findViewById(R.id.search_history);
        emptyView = v.findViewById(R.id.browse_saved_searches_emptyview);
        deleteButton = (CREAResourceButton) v.findViewById(R.id.delete_button);
        deleteLayout = (LinearLayout) v.findViewById(R.id.delete_button_layout);
        // Delete-all bar only appears in my-stuff mode; checkIfEmpty hides it again when the list
        // is empty.
        deleteLayout.setVisibility(myStuffMode ? View.VISIBLE : View.GONE);
        searchButton = (Button) v.findViewById(R.id.empty_search_button);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupUI();
    }

    /**
     * Skipped until an adapter is set. With zero items it hides the list, delete bar and count,
     * shows the empty view, and tells the host activity, which must be a SavedSearchActivity for
     * the cast to succeed.
     */
    private void checkIfEmpty() {
        if (emptyView != null && mRecyclerView.getAdapter() != null) {
            boolean emptyViewVisible = mRecyclerView.getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            contentView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
            deleteLayout.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
            mNumberofSavedSearches.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
            ((SavedSearchActivity) (getActivity())).setEmptyView(emptyViewVisible);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnSearchLocationClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSearchLocationClickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only a preference update whose data is app_mode_residential refreshes the list, and only in
     * my-stuff mode.
     */
    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof CREAPreference.PrefUpdatedEvent) {
            if (((CREAPreference.PrefUpdatedEvent) event).getData().equals("app_mode_residential"))
                if (myStuffMode)
                    updateUI();

        }

    }


    /**
     * Needs mAdapter from setupUI. It refills the existing list rather than replacing it, so the
     * instance given to the adapter and used by swipe handling stays current.
     */
    private void updateUI() {
        if (searchList == null)
            searchList = new ArrayList<>();
        searchList.clear();
        searchList.addAll(CREAUtils.filterSearchesForAppMode(getContext(), Consumer.getCurrent(getContext()).user.Searches));
        Collections.reverse(searchList);

        mAdapter.notifyDataSetChanged();
        Consumer consumer = Consumer.getCurrent(getActivity());
        // Count text uses the unfiltered total, not searchList's size. A non-guest with 3 saved
        // searches sees 3/50 followed by the label string, even if fewer of them match the current
        // mode.
        String maxSearches = String.valueOf(50);
        if (consumer.isGuest())
            maxSearches = String.valueOf(5);
        mNumberofSavedSearches.setText(consumer.user.Searches.size() + "/" + maxSearches + " " + CREAUtils.getStringByResourceID(getContext(), "2019"));

    }

    private void setupUI() {
        // Runs on each onResume, so searches changed elsewhere show up on return; a new list and
        // adapter replace the previous ones.
        searchList = CREAUtils.filterSearchesForAppMode(getContext(), Consumer.getCurrent(getContext()).user.Searches);
        Collections.reverse(searchList);

        mAdapter = new SearchHistoryAdapter(getActivity(), searchList, new SearchHistoryAdapter.onSearchHistoryItemClickListener() {
            @Override
            public void onSearchHistoryItemClick(Search search) {
                // The click is forwarded only while the host implements the listener, and the
                // analytics event is logged first.
                if (getActivity() instanceof OnSearchLocationClickedListener) {
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("Saved Search Executed", "navigation", "click", "Saved Search Executed");
                    mListener.onSavedSearchClicked(search);
                }
            }
        }, myStuffMode, true);

        Consumer consumer = Consumer.getCurrent(getActivity());
        String maxSearches = String.valueOf(50);
        if (consumer.isGuest())
            maxSearches = String.valueOf(5);
        mNumberofSavedSearches.setText(consumer.user.Searches.size() + "/" + maxSearches + " " + CREAUtils.getStringByResourceID(getContext(), "2019"));


        mAdapter.setEventListener(new SearchHistoryAdapter.EventListener() {
            @Override
            public void onItemRemoved() {
                onItemRemovedInternal();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation message differs between residential and other modes; the second
                // runnable leaves everything as it was.
                CREAUtils.showDialogWithTwoOptions(getContext(), "747", CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL ? "4022" : "4023", "4268", new Runnable() {
                    @Override
                    public void run() {
                        // Deletes only the searches in searchList, meaning those of the current
                        // app mode, then refreshes the list and count.
                        Consumer.getCurrent(getContext()).deleteAllSearch(getContext(), searchList);
                        updateUI();
                    }
                }, "4269", new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

        // Empty-state tracking is wired only in my-stuff mode; each full change, insert or removal
        // rechecks the item count.
        if (myStuffMode) {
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
            mAdapter.registerAdapterDataObserver(adapterDataObserver);
        }


        mRecyclerView.setAdapter(mAdapter);

        // Drag flags are 0, so rows cannot be dragged, and only a left swipe triggers deletion.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            private Paint paint = new Paint();

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                // The dialog cannot be dismissed outside its buttons, so the swiped row always
                // ends up either deleted or redrawn.
                new MaterialDialog.Builder(getContext())
                        .title(CREAUtils.getStringByResourceID(getContext(), "171", R.string.dialog_delete_title))
                        .content(CREAUtils.getStringByResourceID(getContext(), "2218", R.string.dialog_delete_content))
                        .positiveColorRes(R.color.colorAccent)
                        .negativeColor(Color.GRAY)
                        .itemColor(Color.GRAY)
                        .positiveText(android.R.string.yes)
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Position is read when the user confirms, so it reflects any
                                // shifts since the swipe.
                                int position = viewHolder.getAdapterPosition();
                                Search model = searchList.get(position);

                                // The search is removed from the local search history and from the
                                // consumer's saved searches before the in-memory list. Then the
                                // adapter is told about the removal, and rows from that index on
                                // are rebound.
                                SearchDatabaseUtil.deleteSearchHistory(getContext(), model);
                                Consumer.getCurrent(getContext()).deleteSearch(getContext(), model);
                                searchList.remove(position);
                                mAdapter.notifyItemRemoved(position);
                                mAdapter.notifyItemRangeChanged(position, searchList.size());

                                onItemRemovedInternal();
                                CREAAnalytics.getInstance(getContext()).event("Saved Search Deleted", "navigation", "click", "Saved Search Deleted");
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // Rebinding the row draws it back in place after it was swiped
                                // aside.
                                mAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        })
                        .cancelable(false)
                        .show();
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging is disabled, so no row is ever moved.
                return false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                Bitmap icon;

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;

                    RectF background;
                    RectF icon_dest;

                    // The icon box is a third of the row height, set one third in from the right
                    // edge. For a 90 px row, c_width is 30, and the icon spans right-60 to
                    // right-30 and top+30 to bottom-30, a 30 px square.
                    float c_height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float c_width = c_height / 3;

                    paint.setColor(Color.parseColor("#f2f3ed"));
                    // dX is negative while swiping left, so the background strip grows from the
                    // right edge as the row slides.
                    background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, paint);
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_item_swipe_delete);
                    icon_dest = new RectF((float) itemView.getRight() - 2 * c_width, (float) itemView.getTop() + c_width, (float) itemView.getRight() - c_width, (float) itemView.getBottom() - c_width);

                    c.drawBitmap(icon, null, icon_dest, paint);
                }
                // The base call still moves the row by dX after the background and icon are drawn
                // beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        });

        // Detaching the previous helper leaves a single swipe handler when setupUI runs again on
        // resume.
        if (mTouchHelper != null)
            mTouchHelper.attachToRecyclerView(null);
        mTouchHelper = touchHelper;
        touchHelper.attachToRecyclerView(mRecyclerView);

        // On a landscape tablet in my-stuff mode with at least one search, the first search is
        // passed to the listener 100 ms later.
        if (myStuffMode && !searchList.isEmpty() && CREAUtils.isTabletLandscape(getActivity())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onSavedSearchClicked(searchList.get(0));
                }
            }, 100);

        }

        // The observer only reacts to later changes, so the initial state needs this direct call.
        if (myStuffMode) {
            //force checkIfEmpty to check status of view
            checkIfEmpty();

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a last known location the tap does nothing.
                    Location location = LocationManager.getInstance(getContext()).requestLastLocation();
                    if (location != null) {

                        Intent intentsearch = new Intent(getActivity(), SearchListingsActivity.class);
                        intentsearch.putExtra("latitude", location.getLatitude());
                        intentsearch.putExtra("longitude", location.getLongitude());
                        intentsearch.putExtra("search_mode", "LISTING_ID");
                        intentsearch.putExtra("NOT_NEAR_ME", true);
                        intentsearch.putExtra("comes_from_navigation", true);

                        CREAPreference.MODE appMode = CREAPreference.getInstance(getContext()).getMode();
                        // Modes other than these two start the search without logging an event.
                        switch (appMode) {
                            case RESIDENTIAL:
                                CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("", "navigation", "click", "My Saved Searches - Start a New Search (Residential)");
                                break;
                            case COMMERCIAL:
                                CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("", "navigation", "click", "My Saved Searches - Start a New Search (Commercial)");
                                break;
                        }

                        startActivity(intentsearch);

                    }

                }
            });
        }
        // Makes the activity rebuild its options menu, which calls onCreateOptionsMenu again to
        // inflate menu_saved_search.
        getActivity().invalidateOptionsMenu();


    }

    /**
     * The refresh is posted to the RecyclerView's queue, so it runs after the current callback
     * returns. The tablet selection below runs first, on searchList as it stands now, and picks
     * whichever search is at index 0.
     */
    private void onItemRemovedInternal() {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
        if (CREAUtils.isTabletLandscape(getActivity()) && searchList.size() > 0) {

            mListener.onSavedSearchClicked(searchList.get(0));
            mAdapter.setSelected(0);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_saved_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

}
