package com.mitetia.mobileReplay.recorder;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.Arrays;
import java.util.List;

/**
 * A mask for one view: the view's content rect relative to the root, padded by maskPadding and
 * clipped to its visible area.
 */
abstract class Mask<T extends View> {

    protected final T view;

    // padding around the mask rect
    protected int maskPadding;

    Mask(T view) {
        this.view = view;
    }

    /**
     * The default clip is the direct parent's rect. It is replaced by the nearest ancestor whose
     * class is exactly ScrollView or HorizontalScrollView; subclasses do not match equals(). The
     * search stops at the root view or a null parent.
     */
    protected Rect getClippingRect(View view) {

        View rootView = view.getRootView();
        ViewGroup parent = (ViewGroup) view.getParent();
        Rect clippingRect = getRectForView(parent);

        // travel up the hierarchy, looking for a scrollview
        // if one is found, that's the effective viewable area
        while (parent != rootView && parent != null) {
            if (parent.getClass().equals(ScrollView.class) || parent.getClass().equals(HorizontalScrollView.class)) {
                clippingRect = getRectForView(parent);
                break;
            }
            parent = (ViewGroup) parent.getParent();
        }
        return clippingRect;
    }

    /**
     * Always returns a one-element array. The element is left null when the view lies entirely
     * outside its viewport.
     */
    Rect[] getRects(Paint maskPaint) {
        Rect[] rects = new Rect[1];
        Rect viewPort = getClippingRect(view);
        Rect boundingBox = getRectForView(view);
        if (boundingBox != null) {
            Rect finalRect = getRectInsideBounds(boundingBox, viewPort);
            if (finalRect != null) {
                rects[0] = finalRect;
            }
        }
        return rects;
    }

    // Returns the position of this view, before its margins, relative to the top left corner of the root view
    protected static void getLocationInRoot(View view, int[] loc) {
        int[] rootCoordinates = new int[2];
        View root = view.getRootView();
        root.getLocationOnScreen(rootCoordinates);
        view.getLocationOnScreen(loc);

        int leftMargin = 0;
        int topMargin = 0;

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            leftMargin = marginLayoutParams.leftMargin;
            topMargin = marginLayoutParams.topMargin;
        }

        loc[0] = loc[0] - rootCoordinates[0] - leftMargin;
        loc[1] = loc[1] - rootCoordinates[1] - topMargin;
    }

    protected Rect getRectForView(View view) {
        int[] viewPositionBeforeMargins = new int[2];
        getLocationInRoot(view, viewPositionBeforeMargins);

        int leftMargin = 0;
        int topMargin = 0;
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            leftMargin = params.leftMargin;
            topMargin = params.topMargin;
        }

        // The margins removed in getLocationInRoot are added back, so the base is the view's
        // position in the root. Example: view at (100,200), 300x50, padding 10 on each side,
        // maskPadding 3 gives l=107, t=207, r=393, b=243.
        int t = viewPositionBeforeMargins[1] + topMargin + view.getPaddingTop() - maskPadding;
        int l = viewPositionBeforeMargins[0] + leftMargin + view.getPaddingLeft() - maskPadding;
        int r = viewPositionBeforeMargins[0] + leftMargin + view.getWidth() - view.getPaddingRight() + maskPadding;
        int b = viewPositionBeforeMargins[1] + topMargin + view.getHeight() - view.getPaddingBottom() + maskPadding;

        Rect viewRect = new Rect(l, t, r, b);
        return viewRect;
    }

    /**
     * Clips boundingBox in place and returns that same object, or null when it is outside. Rects
     * that only share an edge count as outside.
     */
    protected Rect getRectInsideBounds(Rect boundingBox, Rect boundingConstraints) {
        if (boundingBox.bottom <= boundingConstraints.top || boundingBox.top >= boundingConstraints.bottom ||
                boundingBox.left >= boundingConstraints.right || boundingBox.right <= boundingConstraints.left) {
            // item is completely outside
            boundingBox = null;
        } else {
            // item is completely or partially inside
            // clipping is necessary

            // top
            boundingBox.top = Math.max(boundingConstraints.top, boundingBox.top);
            // left
            boundingBox.left = Math.max(boundingConstraints.left, boundingBox.left);

            // right
            boundingBox.right = Math.min(boundingConstraints.right, boundingBox.right);
            // bottom
            boundingBox.bottom = Math.min(boundingConstraints.bottom, boundingBox.bottom);
        }
        return boundingBox;
    }

    /**
     * Lists of different length are always different. Otherwise rects are compared by index. A
     * null in set1 matches anything at that index, but a non-null rect differs from a null in
     * set2.
     */
    public static boolean maskSetsAreDifferent(List<Rect> set1, List<Rect> set2) {
        boolean different = true;
        if (set1.size() == set2.size()) {
            // if lengths are different, masks are different

            // but if lengths are the same, compare each Rect in the masks
            // if a row in one of the masks is different, then the masks are different
            // so, that's the test.  All of the Rects must be identical or the masks are different

            different = false;
            for (int i = 0; i < set1.size(); i++) {
                Rect r1 = set1.get(i);
                Rect r2 = set2.get(i);
                if (r1 != null && !r1.equals(r2)) {
                    different = true;
                    Log.d("FORESEE_DEBUG", "Before/after masks are offset - skipping frame.");
                    break;
                }
            }
        } else{
            Log.d("FORESEE_DEBUG", "Mask sets are different in length");
        }

        return different;
    }
    public static boolean maskSetsAreDifferent(Rect[] set1, Rect[] set2) { return Mask.maskSetsAreDifferent(Arrays.asList(set1), Arrays.asList(set2)); }
}
