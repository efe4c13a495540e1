/*
 * When the layout does not fix the height, measures every page the pager now holds with its width
 * less horizontal padding and no height limit. It then passes the tallest height plus vertical
 * padding to ViewPager as an exact spec.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that, when its height is not fixed by the layout, is as tall as its tallest page.
 */
public class WrappingViewPager extends ViewPager {

    public WrappingViewPager(Context context) {
        super(context);
    }

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            // Pages keep the pager's width mode, so an exact width stays exact for them.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.getMode(widthMeasureSpec));
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Before any page exists the pager keeps the height its layout gives it.
            if (height > 0) {
                int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
                // A bound of 0 is not applied. Otherwise a 620 px page under an AT_MOST of 500
                // gives 500, and the vertical padding is then added to that.
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && maxHeight > 0) {
                    height = Math.min(height, maxHeight);
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
