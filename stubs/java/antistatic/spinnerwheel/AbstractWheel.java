// Stand-in for the antistatic spinnerwheel library (not served here), written from its callers.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

/**
 * A picker showing the current item in the middle with its neighbours beside it (dimmed). The
 * current item moves by setCurrentItem, by a tap on a side item, or by a drag, one item per item
 * width dragged; each change is reported to the changing listeners.
 */
public abstract class AbstractWheel extends LinearLayout {
    private static final int VISIBLE_ITEMS = 3;
    private static final float SIDE_ALPHA = 0.4f;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final int touchSlop;
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private float lastX;
    private float downX;
    private boolean dragging;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap around when cyclic, else they are clamped. There is no animation
     * to run, whatever animated says. Listeners hear of real changes only.
     */
    public void setCurrentItem(int index, boolean animated, boolean cyclic) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * This stub always shows three items, unlike the spinnerwheel library, where the number of
     * visible items is set with setVisibleItems or the layout's visibleItems attribute.
     */
    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        int half = VISIBLE_ITEMS / 2;
        for (int offset = -half; offset <= half; offset++) {
            View item = adapter.getItem(currentItem + offset, null, this);
            if (item == null) {
                item = new View(getContext());
            }
            item.setAlpha(offset == 0 ? 1f : SIDE_ALPHA);
            LayoutParams lp = horizontal
                    ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
            lp.gravity = Gravity.CENTER;
            addView(item, lp);
        }
    }

    private float position(MotionEvent e) {
        return getOrientation() == HORIZONTAL ? e.getX() : e.getY();
    }

    private float itemSize() {
        int size = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        return Math.max(1f, size / (float) VISIBLE_ITEMS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = position(e);
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(position(e) - downX) > touchSlop) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        float pos = position(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = pos;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(pos - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    float size = itemSize();
                    // A drag here jumps a whole item for each item width and stops when the finger
                    // lifts, unlike the spinnerwheel library, whose wheel scrolls smoothly through
                    // part-item offsets and keeps turning after a fling.
                    while (Math.abs(pos - lastX) >= size) {
                        int step = pos > lastX ? -1 : 1;
                        setCurrentItem(currentItem + step, false, false);
                        lastX += -step * size;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    int slot = (int) (pos / itemSize());
                    int offset = Math.max(0, Math.min(slot, VISIBLE_ITEMS - 1)) - VISIBLE_ITEMS / 2;
                    if (offset != 0) {
                        setCurrentItem(currentItem + offset, true, false);
                    }
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
