// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The view of a {@link SupportMapFragment}: a plain FrameLayout in the map type's colour on
 * which the map draws its content. Its size is the map's view size. Touches become the map's
 * gestures: a drag pans (scroll gestures on), a tap clicks a marker or the map, a second tap
 * within the double-tap timeout zooms in one level there (zoom gestures on).
 */
final class MapFrame extends FrameLayout {
    private final GoogleMap map;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private long lastTapTime = -1;
    private float lastTapX;
    private float lastTapY;

    MapFrame(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.onDrag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.onDragEnd();
                } else if (lastTapTime >= 0 && map.getUiSettings().isZoomGesturesEnabled()
                        && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()
                        && Math.hypot(x - lastTapX, y - lastTapY) <= 4 * touchSlop) {
                    lastTapTime = -1;
                    map.onDoubleTap(x, y);
                } else {
                    lastTapTime = event.getEventTime();
                    lastTapX = x;
                    lastTapY = y;
                    map.onTap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.onDragEnd();
                }
                return true;
            default:
                return true;
        }
    }
}
