// Stand-in for TouchImageView (not served here), written from its callers.
package com.touchimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that zooms (the view itself is scaled and moved within its place): pinch to zoom
 * (1x to 4x) about the fingers, drag to pan while zoomed, double tap to zoom in or back out.
 * While zoomed it keeps drags from its parents (a pager), and a single tap is passed on as a
 * click to itself or the nearest parent that listens for clicks.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float zoom = MIN_ZOOM;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomTo(zoom * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View v = TouchImageView.this;
                while (v != null && !v.hasOnClickListeners()) {
                    ViewParent p = v.getParent();
                    v = p instanceof View ? (View) p : null;
                }
                return v != null && v.performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(isZoomed() ? MIN_ZOOM : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!isZoomed()) {
                    return false;
                }
                setTranslationX(getTranslationX() - dx);
                setTranslationY(getTranslationY() - dy);
                clampTranslation();
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return zoom > MIN_ZOOM;
    }

    public void resetZoom() {
        zoom = MIN_ZOOM;
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    /** Zooms about a point given in screen pixels from the centre of the view's unzoomed place. */
    private void zoomTo(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        float ratio = newZoom / zoom;
        setTranslationX(focusX - (focusX - getTranslationX()) * ratio);
        setTranslationY(focusY - (focusY - getTranslationY()) * ratio);
        zoom = newZoom;
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        setScaleX(zoom);
        setScaleY(zoom);
        clampTranslation();
    }

    private void clampTranslation() {
        float maxX = (zoom - 1f) * getWidth() / 2f;
        float maxY = (zoom - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
    }

    /**
     * The detectors see the event in screen pixels from the centre of the view's unzoomed place,
     * so that zooming and panning the view does not move the points they measure.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] origin = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(origin);
        }
        MotionEvent e = MotionEvent.obtain(event);
        e.setLocation(event.getRawX() - origin[0] - getLeft() - getWidth() / 2f,
                event.getRawY() - origin[1] - getTop() - getHeight() / 2f);
        scaleDetector.onTouchEvent(e);
        gestureDetector.onTouchEvent(e);
        e.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
        }
        return true;
    }
}
