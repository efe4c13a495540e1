package ca.solredor.realtor.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above its items that span the whole width and scroll with the grid.
 * Each header takes one row: its first cell holds the header, stretched over all columns, and the
 * other cells stay empty at the header's height. Item positions given to listeners count those
 * header cells first.
 */
public class HeaderGridView extends GridView {

    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<FullWidthLayout> mHeaderContainers = new ArrayList<>();
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a header under those already added.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderContainers.add(container);

        // An adapter set before the first header is wrapped now.
        ListAdapter adapter = getAdapter();
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        } else if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeaderAdapter != null) {
            mHeaderAdapter.mAdapter.unregisterDataSetObserver(mHeaderAdapter.mObserver);
        }
        if (adapter == null || mHeaderViews.isEmpty()) {
            mHeaderAdapter = null;
            super.setAdapter(adapter);
        } else {
            mHeaderAdapter = new HeaderAdapter(adapter);
            super.setAdapter(mHeaderAdapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring (auto_fit). A header row needs that many
        // cells, so a change rebuilds the items.
        int columns = Math.max(getNumColumns(), 1);
        if (mHeaderAdapter != null && mHeaderAdapter.mColumns != columns) {
            mHeaderAdapter.mColumns = columns;
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cell that is as wide as the grid's content, not as its column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int gridWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (gridWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Empty cell beside a header, as tall as the header so the next row starts below it.
     */
    private static class HeaderFiller extends View {

        private final View mHeader;

        HeaderFiller(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    /**
     * Puts the header cells in front of the wrapped adapter's items and passes its changes on.
     */
    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;
        private int mColumns = Math.max(getNumColumns(), 1);
        private final DataSetObserver mObserver;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(mObserver);
        }

        private int getHeaderCellCount() {
            return mHeaderViews.size() * mColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? null : mAdapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? -1 : mAdapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            return position >= headerCells && mAdapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells are never recycled into item rows.
            return position < headerCells ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                    : mAdapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position >= headerCells) {
                return mAdapter.getView(position - headerCells, convertView, parent);
            }
            FullWidthLayout container = mHeaderContainers.get(position / mColumns);
            if (position % mColumns == 0) {
                return container;
            }
            return new HeaderFiller(parent.getContext(), container);
        }
    }
}
