/*
 * Shows a list of rows for one of two fixed sets, buy or sell, each row a thumbnail and a title
 * read from string-array resources chosen in the constructor. Rows are built by a nested view
 * holder that reports a tap with the row position, the bound title string and the set's ordinal.
 * The adapter wraps the caller's listener so that every tap also records an analytics screen
 * event.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceTextView;

/**
 * 
 * Adapter for How REALTORS Help Buy & Sell pages' recyclerview
 *
 */
public class HowRealtorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caller's tap listener; it may be null, and taps still record analytics in that case.
     */
    private HowRealtorsViewHolder.HowRealtorsClickListener mListener;

    public enum TYPE {
        BUY, SELL
    }

    ;

    private Context mContext;
    private String[] mTitles;
    private int[] mThumbs;
    private TYPE mType;


    /**
     * Picks the title and thumbnail arrays by type, and anything other than BUY loads the selling
     * arrays. The two arrays are read at the same index, so the thumbnail array needs at least as
     * many entries as the title array, whose length sets the row count.
     */
    public HowRealtorsAdapter(Context context, TYPE type, HowRealtorsViewHolder.HowRealtorsClickListener listener) {
        mType = type;
        mContext = context;
        mListener = listener;
        if (type == TYPE.BUY) {
            mTitles = context.getResources().getStringArray(R.array.hrh_buying_title);
            mThumbs = CREAUtils.getResourceIdList(mContext, context.getResources().getStringArray(R.array.hrh_buying_thumb));
        } else {
            mTitles = context.getResources().getStringArray(R.array.hrh_selling_title);
            mThumbs = CREAUtils.getResourceIdList(mContext, context.getResources().getStringArray(R.array.hrh_selling_thumb));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_how_realtors, parent, false);

        // Each holder gets a wrapper rather than mListener itself, so the analytics event is sent
        // on every tap even when no caller listener is set.
        return new HowRealtorsViewHolder(v, new HowRealtorsViewHolder.HowRealtorsClickListener() {
            @Override
            public void onClick(int position, String resourceId, int type) {
                if (mListener != null) {
                    mListener.onClick(position, resourceId, type);
                }
                CREAAnalytics.getInstance(mContext).screen("How REALTORS® Help video played");
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HowRealtorsViewHolder realtorsHolder = ((HowRealtorsViewHolder) holder);
        realtorsHolder.mThumb.setImageResource(mThumbs[position]);
        realtorsHolder.mTitle.setResourceId(mTitles[position]);
        // The holder keeps the set as its ordinal (BUY is 0, SELL is 1) and the title string as
        // its id, and hands both back on a tap.
        realtorsHolder.mType = mType.ordinal();
        realtorsHolder.resourceId = mTitles[position];
    }

    @Override
    public int getItemCount() {
        return mTitles.length;
    }

    // Provide a reference to views for each data item
    public static class HowRealtorsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int mType;
        public HowRealtorsClickListener mListener;
        public String resourceId;

        public ImageView mThumb;
        public CREAResourceTextView mTitle;

        public HowRealtorsViewHolder(View v, HowRealtorsClickListener listener) {
            super(v);
            mListener = listener;
            mThumb = (ImageView) v.findViewById(R.id.how_realtors_thumb);
            mTitle = (CREAResourceTextView) v.findViewById(R.id.how_realtors_title);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Reports what the last onBindViewHolder stored in this holder, together with the
                // holder's position at the moment of the tap.
                mListener.onClick(getPosition(), resourceId, mType);
            }
        }

        public interface HowRealtorsClickListener {
            void onClick(int position, String id, int type);
        }
    }
}
