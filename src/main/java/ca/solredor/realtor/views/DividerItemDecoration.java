/*
 * Two passes use the same rules so that each divider is drawn exactly in the gap made for it:
 * getItemOffsets reserves space before an item (and after the last when asked), and onDraw paints
 * the drawable into that space. Both passes take the direction from isVertical and the thickness
 * from dividerHeight or dividerWidth. A null drawable makes both passes do nothing. All state is
 * fixed at construction.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Puts a divider drawable between the items of a linear list, vertical or horizontal as its
 * layout manager runs, and makes room for it. Optionally also before the first and after the
 * last item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    /**
     * Uses the theme's list divider (android:listDivider). attrs may be null.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // A one-entry attribute array puts listDivider at index 0; a theme without it yields a
        // null drawable, which both passes check first.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        // The TypedArray must not be read after recycle, so the drawable is taken before this.
        a.recycle();
        mShowFirstDivider = false;
        mShowLastDivider = false;
    }

    /**
     * divider may be null, in which case the decoration reserves no space and draws nothing.
     */
    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mDivider == null) {
            return;
        }
        // A view with no adapter position, such as one being removed, keeps the zero offsets set
        // by the super call.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int itemCount = state.getItemCount();
        boolean vertical = isVertical(parent);
        // Example: a vertical list of 5 items with a 2 px divider and mShowLastDivider true gives
        // item 0 top 0, items 1 to 4 top 2, and item 4 also bottom 2.
        int size = vertical ? dividerHeight() : dividerWidth();

        // Each item makes room for the divider before it, the first one only when asked; the
        // last one also after it when asked.
        int before = (position > 0 || mShowFirstDivider) ? size : 0;
        int after = (mShowLastDivider && position == itemCount - 1) ? size : 0;
        if (vertical) {
            outRect.top = before;
            outRect.bottom = after;
        } else {
            outRect.left = before;
            outRect.right = after;
        }
    }

    /**
     * onDraw paints before the item views, so items overlap any divider that reaches into them.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        boolean vertical = isVertical(parent);
        int childCount = parent.getChildCount();
        int itemCount = state.getItemCount();

        // Only attached children are visited, so dividers are drawn just for items on screen.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position > 0 || mShowFirstDivider) {
                if (vertical) {
                    // Example: a child at top 100 with topMargin 4 and a 2 px divider gets a line
                    // from 94 to 96, just above its margin; translation keeps the line with the
                    // child while it animates.
                    int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
                    drawHorizontalLine(c, parent, bottom - dividerHeight(), bottom);
                } else {
                    int right = child.getLeft() - params.leftMargin + Math.round(child.getTranslationX());
                    drawVerticalLine(c, parent, right - dividerWidth(), right);
                }
            }
            // Same test as the bottom offset in getItemOffsets, so this line fills that space.
            if (mShowLastDivider && position == itemCount - 1) {
                if (vertical) {
                    int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                    drawHorizontalLine(c, parent, top, top + dividerHeight());
                } else {
                    int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                    drawVerticalLine(c, parent, left, left + dividerWidth());
                }
            }
        }
    }

    private void drawHorizontalLine(Canvas c, RecyclerView parent, int top, int bottom) {
        // The line spans the list's width inside its padding.
        mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        mDivider.draw(c);
    }

    private void drawVerticalLine(Canvas c, RecyclerView parent, int left, int right) {
        // The line spans the list's height inside its padding.
        mDivider.setBounds(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        mDivider.draw(c);
    }

    /**
     * A drawable without a size of its own, like a plain colour, takes none.
     */
    private int dividerHeight() {
        return Math.max(mDivider.getIntrinsicHeight(), 0);
    }

    private int dividerWidth() {
        return Math.max(mDivider.getIntrinsicWidth(), 0);
    }

    /**
     * A layout manager that is not a LinearLayoutManager, or none at all, is treated as vertical.
     */
    private boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
    }
}
