/*
 * Makes a linear layout manager's smooth scrolls run at a fixed on-screen speed and report when
 * the target item comes fully into view. smoothScrollToPosition removes the previous call's scroll
 * listener, points the shared inner scroller at the RecyclerView and the target, registers a new
 * listener and starts the scroller. The scroller gets its direction vector from
 * calculateCurrentDistanceToPosition, which estimates it from the first attached child. The
 * listener calls OnSmoothScrollStopListener.onStop once the target is the first or last fully
 * visible item.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Every constructor creates it once through init, and every smoothScrollToPosition call reuses
     * it, so each call overwrites its RecyclerView and target.
     */
    private LinearSmoothScrollerImpl smoothScroller;
    private OnSmoothScrollStopListener onSmoothScrollStopListener;
    /**
     * Listener registered by the latest call, kept so the next call can detach it from the
     * RecyclerView held by smoothScroller before adding a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
        init(context);
    }

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        init(context);
    }

    public SmoothScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        smoothScroller = new LinearSmoothScrollerImpl(context);
    }

    public void setOnSmoothScrollStopListener(OnSmoothScrollStopListener onSmoothScrollStopListener) {
        this.onSmoothScrollStopListener = onSmoothScrollStopListener;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // The superclass starts its own scroller here, and the startSmoothScroll call at the end
        // then takes over, since a layout manager runs one smooth scroller at a time.
        super.smoothScrollToPosition(recyclerView, state, position);
        // Both are null on the first call; after that this removes the old listener so an earlier
        // target cannot trigger onStop.
        if (scrollListener != null && smoothScroller.recyclerView != null) {
            smoothScroller.recyclerView.removeOnScrollListener(scrollListener);
        }
        smoothScroller.setRecyclerView(recyclerView);
        smoothScroller.setTargetPosition(position);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This check runs on every scroll step, so onStop can fire several times while the
                // target stays fully visible. The listener stays attached after the scroll ends,
                // until the next call replaces it.
                if (findFirstCompletelyVisibleItemPosition() == position
                        || findLastCompletelyVisibleItemPosition() == position) {
                    if (onSmoothScrollStopListener != null) {
                        onSmoothScrollStopListener.onStop();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        startSmoothScroll(smoothScroller);
    }

    private class LinearSmoothScrollerImpl extends LinearSmoothScroller {

        /**
         * calculateSpeedPerPixel divides X by the pixel size of Y dp, giving 2/density
         * milliseconds per pixel. At density 3, 1 dp is 3 px, so it is 2/3 ≈ 0.67 ms per pixel and
         * a 1500 px scroll takes about 1 second.
         */
        static final float X = 2.0f;
        static final float Y = 1.0f;

        RecyclerView recyclerView;

        public LinearSmoothScrollerImpl(Context context) {
            super(context);
        }

        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public PointF computeScrollVectorForPosition(int position) {
            // Reads the RecyclerView passed to setRecyclerView, so that must be set before the
            // scroller starts.
            return calculateCurrentDistanceToPosition(recyclerView, position);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return X / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Y, displayMetrics);
        }
    }

    /**
     * Estimates the offset to position as the item gap from the first attached child times that
     * child's height or width, assuming every item has its size. Example: first child at 10,
     * height 200 and target 4 give |6 × 200| = 1200, negated to -1200 because the target comes
     * earlier. When the target is the first child, the result is that child's absolute Y or X
     * instead. With no attached child, getChildAt(0) returns null and reading its size throws.
     */
    private PointF calculateCurrentDistanceToPosition(RecyclerView recyclerView, int position) {
        PointF point = null;
        if (getOrientation() == OrientationHelper.VERTICAL) {
            View view = recyclerView.getChildAt(0);
            int height = view.getHeight();
            int current = recyclerView.getChildPosition(view);
            int multiply = Math.abs((current - position) * height);
            if (current > position) {
                multiply = multiply * -1;
            }
            if (multiply == 0) {
                multiply = (int) (Math.abs(view.getY()));
            }
            point = new PointF(0, multiply);
        } else {
            View view = recyclerView.getChildAt(0);
            int width = view.getWidth();
            int current = recyclerView.getChildPosition(view);
            int multiply = Math.abs((current - position) * width);
            if (current > position) {
                multiply = multiply * -1;
            }
            if (multiply == 0) {
                multiply = (int) (Math.abs(view.getX()));
            }
            point = new PointF(multiply, 0);
        }
        return point;
    }

    public interface OnSmoothScrollStopListener {
        void onStop();
    }

}
