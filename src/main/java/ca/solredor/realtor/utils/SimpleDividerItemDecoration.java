package ca.solredor.realtor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ca.solredor.realtor.R;

/**
 * Draws the line_divider drawable under every row of a vertical list but the last, across the
 * list's padded width.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // A drawable without a height of its own, like a plain colour, is drawn 1 px high.
            int bottom = top + Math.max(mDivider.getIntrinsicHeight(), 1);

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
