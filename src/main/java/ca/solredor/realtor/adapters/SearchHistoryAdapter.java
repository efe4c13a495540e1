/*
 * Shows saved or past searches in a RecyclerView, with the row layout chosen by mIsSavedSearch,
 * and lets rows be swiped away and deleted after a confirmation dialog. A tap goes through the
 * holder, which waits ON_CLICK_DELAY milliseconds and then calls the adapter's wrapper. The
 * wrapper updates the tablet-landscape highlight and hands the Search at that position to
 * mListener. A confirmed delete updates storage and then removes the row from searchList, the
 * caller's list held by reference. The swipe library calls onGetSwipeReactionType, onSwipeItem and
 * onPerformAfterSwipeReaction in turn.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.utils.CREAUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.LegacySwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> implements LegacySwipeableItemAdapter<SearchHistoryAdapter.SearchHistoryViewHolder> {
    List<Search> searchList;
    public onSearchHistoryItemClickListener mListener;

    private Context mContext;
    private boolean mAllowSwipeToDelete = true;
    private EventListener mEventListener;
    private boolean mIsSavedSearch;
    /**
     * Delay in milliseconds between a tap and its handling.
     */
    private static int ON_CLICK_DELAY = 75;

    /**
     * onItemRemoved fires after a confirmed delete has updated the list and the view.
     */
    public interface EventListener {
        void onItemRemoved();


    }
    //    SearchHistoryViewHolder view click listener:
    public static class SearchHistoryViewHolder extends AbstractSwipeableItemViewHolder implements View.OnClickListener {
        public TextView mName;
        public TextView mDescription;
        public LinearLayout swipeableLayout;
        public onItemClick mListener;


        public interface onItemClick {
            public void onItemClick(View v, int pos);
        }

        public SearchHistoryViewHolder(View view, onItemClick listener) {
            super(view);
            mListener = listener;
            mName = (TextView) view.findViewById(R.id.search_history_name);
            mDescription = (TextView) view.findViewById(R.id.search_history_desctiption);
            swipeableLayout = (LinearLayout) view.findViewById(R.id.swipable_container);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The Handler is bound to the calling thread's Looper, so a tap received on the main
            // thread is handled there after the delay. getPosition is read when the runnable runs,
            // so it reflects the row's position at that time rather than at the tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onItemClick(v, getPosition());
                }
            }, SearchHistoryAdapter.ON_CLICK_DELAY);
        }

        @Override
        public View getSwipeableContainerView() {
            return swipeableLayout;
        }
    }

    //    Adapter listener
    public interface onSearchHistoryItemClickListener {
        public void onSearchHistoryItemClick(Search item);
    }

    /**
     * Highlighted adapter position, or -1 for none.
     */
    private int selected = -1;
    //    Adapter constructor
    public SearchHistoryAdapter(Context context, List<Search> list, onSearchHistoryItemClickListener listener, boolean allowSwipeToDelete, boolean isSavedSearch) {
        searchList = list;
        mListener = listener;
        mContext = context;
        this.mAllowSwipeToDelete = allowSwipeToDelete;
        // With swipe deletion on and tablet landscape, the first row starts out highlighted.
        if (allowSwipeToDelete){
            if (CREAUtils.isTabletLandscape(mContext)) {
                selected = 0;
            }
        }
        mIsSavedSearch = isSavedSearch;
    }

    @Override
    public long getItemId(int position) {
        return searchList.get(position).Id;
    }

    //    Creates new views (invoked by the layout manager)
    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item;
        // Saved searches and past searches use different row layouts.
        if (mIsSavedSearch) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_saved_search, parent, false);
        } else {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_history, parent, false);
        }

        return new SearchHistoryViewHolder(item, new SearchHistoryViewHolder.onItemClick() {
            @Override
            public void onItemClick(View v, int position) {
                // The highlight moves only on tablet landscape, but the Search is passed to
                // mListener on every click.
                if (CREAUtils.isTabletLandscape(mContext)) {
                    selected = position;
                    notifyDataSetChanged();
                }
                mListener.onSearchHistoryItemClick(searchList.get(position));
            }
        });
    }

    //    Replace the contents of a view  (invoked by the layout manager)
    @Override
    public void onBindViewHolder(SearchHistoryViewHolder holder, int position) {

        // Three cases: a named search with no filter shows only its name; a named search with a
        // filter shows the URL-decoded name plus a description built from the record; an unnamed
        // search shows its location name.
        if (!TextUtils.isEmpty(searchList.get(position).searchName)) {
            if (searchList.get(position).searchFilter==null) {
                holder.mName.setText(searchList.get(position).searchName);
                holder.mDescription.setVisibility(View.GONE);
            } else {
                String constraint = searchList.get(position).searchName;
                // For example, "Main%20St" shows as "Main St". A name that fails to decode, such
                // as one ending in a lone "%", is shown as stored.
                try {
                    constraint = URLDecoder.decode(constraint, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                holder.mName.setText(constraint);
                holder.mDescription.setVisibility(View.VISIBLE);
                String description = CREAUtils.buildDescription(mContext, searchList.get(position));
                holder.mDescription.setText(description);
            }
        } else {
            holder.mName.setText(searchList.get(position).locationParameters.locationName);
            holder.mDescription.setVisibility(View.GONE);
        }

        // Selected past search: lighter grey. Selected saved search: grey. Other saved searches:
        // lighter grey. Other past searches: grey. So the two list kinds swap their selected and
        // unselected colors.
        if (position == selected && !mIsSavedSearch) {
            holder.swipeableLayout.setBackgroundResource(R.color.lighterGreyBackColor);
        } else if (position == selected && mIsSavedSearch) {
            holder.swipeableLayout.setBackgroundResource(R.color.greyBackColor);
        } else if (mIsSavedSearch) {
            holder.swipeableLayout.setBackgroundResource(R.color.lighterGreyBackColor);
        }else {
            holder.swipeableLayout.setBackgroundColor(mContext.getResources().getColor(R.color.greyBackColor));
        }
        // Clears any slide offset a recycled holder still carries.
        holder.setSwipeItemSlideAmount(0);
    }

    @Override
    public int onGetSwipeReactionType(SearchHistoryViewHolder holder, int itemPosition, int x, int y) {
        if (mAllowSwipeToDelete) {
            // swiping allowed in both horizontal directions
            return 4098;
        }else{
            // Returning 0 disables swiping for every row.
            return 0;
        }
    }

    @Override
    public void onSetSwipeBackground(SearchHistoryViewHolder holder, int itemPosition, int type) {
        // Types 1 and 3 pick the left and right swipe backgrounds and 0 the neutral one; any other
        // type leaves bgRes at 0 and clears the background.
        int bgRes = 0;
        switch (type) {
            case 0:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case 1:
                bgRes = R.drawable.bg_swipe_item_left;

                break;
            case 3:
                bgRes = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.itemView.setBackgroundResource(bgRes);
    }

    @Override
    public void onPerformAfterSwipeReaction(SearchHistoryViewHolder holder, int itemPosition, int result, int reaction) {
        // The position is captured now but used only when the user answers; the dialog cannot be
        // dismissed except through its buttons.
        final  int mPosition = holder.getPosition();
        // reaction 1: the swiped item is to be removed
        if (reaction == 1) {
            new MaterialDialog.Builder(mContext).title(CREAUtils.getStringByResourceID(mContext, "171", R.string.dialog_delete_title))
                    .content(CREAUtils.getStringByResourceID(mContext, "2218", R.string.dialog_delete_content))
                    .positiveColorRes(R.color.colorAccent)
                    .negativeColor(Color.GRAY)
                    .itemColor(Color.GRAY)
                    .positiveText(android.R.string.yes)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Rebinding the row resets its slide amount, so it returns to place.
                            notifyItemChanged(mPosition);
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            // A captured position past the end of the list is ignored, and nothing
                            // is deleted.
                            if (mPosition < searchList.size()) {
                                Search searchItem = searchList.get(mPosition);
                                // Deleted from the local database, then (a saved search) from
                                // the current Consumer's searches, then from the list. A past
                                // search has no filter and is in no account.
                                SearchDatabaseUtil.deleteSearchHistory(mContext, searchItem);
                                if (mIsSavedSearch) {
                                    Consumer consumer = Consumer.getCurrent(mContext);
                                    consumer.deleteSearch(mContext, searchItem);
                                }
                                searchList.remove(mPosition);
                                // The full refresh that follows rebinds rows whose positions moved
                                // up by one.
                                notifyItemRemoved(mPosition);
                                notifyDataSetChanged();
                                if (mEventListener != null) {
                                    mEventListener.onItemRemoved();
                                }
                                // The same saved-search event label is logged for both list kinds.
                                CREAAnalytics.getInstance(mContext).event("Saved Search Deleted", "navigation", "click", "Saved Search Deleted");

                            }
                        }
                    }).cancelable(false).show();
        }
    }

    //    Return the size of the search list (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return searchList.size();
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    /**
     * Uses the value directly as an adapter position; negative values are ignored.
     */
    public void setSelected(int position) {
        if (CREAUtils.isTabletLandscape(mContext)) {
                if (position > -1) {
                    selected = position;
                    notifyDataSetChanged();
                }
        }
    }

    @Override
    public int onSwipeItem(SearchHistoryViewHolder holder, int itemPosition, int result) {
        // Result 2 maps to reaction 1, the only reaction that opens the delete prompt; result 4
        // maps to 2, and any other result to 0.
        switch (result) {
            // swiped left: remove the item
            case 2:
                return 1;

            // swiped right: move to the swiped direction
            case 4:
                return 2;

            default:
                return 0;
        }
    }
}
