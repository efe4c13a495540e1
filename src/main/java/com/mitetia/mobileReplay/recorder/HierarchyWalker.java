/*
 * Walks a view tree from a root view, attaching touch, scroll, date/time and text-change listeners
 * to the views that need them, and passes every visited view to a masking policy that later
 * supplies the native and web mask rectangles for a frame. Each attached listener is remembered in
 * a per-kind set so later walks skip it. Each one also gets a clean-up task that cleanUp runs to
 * detach it. A walk marks the walker busy until the root's visit ends, and a rest window after
 * each start lets callers hold back new walks through isReady.
 */
package com.mitetia.mobileReplay.recorder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mitetia.mobileReplay.annotations.CustomView;
import com.mitetia.mobileReplay.annotations.IgnoreTouches;
import com.mitetia.mobileReplay.interfaceActivity.InterfaceActivityHandler;
import com.mitetia.mobileReplay.touchTracking.TouchHandler;
import com.mitetia.sdk.instrumentation.ForeSeeGallery;
import com.mitetia.sdk.instrumentation.GlobalActivityListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

class HierarchyWalker {

    /**
     * Each entry undoes one listener attachment; entries are added during walks and are run and
     * emptied by cleanUp.
     */
    private List<Runnable> cleanUpTasks = new ArrayList<Runnable>();
    /**
     * Milliseconds after a walk starts during which isResting reports true.
     */
    public static final int REST_TIME = 250;
    private View rootView;
    /**
     * Non-null only while a walk is in progress; holds the root the walk began from so walk(View)
     * can tell when that root's visit has finished.
     */
    private View currentWalkingRoot = null;
    private Timer queuedWalkRequestTimer;
    private Date timeLastWalkStarted = new Date();
    private boolean walkRequestQueued = false;
    private TouchHandler touchHandler;
    private InterfaceActivityHandler activityHandler;
    private View.OnTouchListener onTouchListener;
    private TimePicker.OnTimeChangedListener onTimeChangedListener;
    private CalendarView.OnDateChangeListener onDateChangedListener;
    private GlobalActivityListener activityListener;
    /**
     * Pixels the masking policy is told to add around each mask rectangle.
     */
    public static final int MASK_PADDING = 3;

    /**
     * Views that already have a listener of each kind, so a later walk neither attaches one again
     * nor queues a second clean-up task; cleanUp empties these sets.
     */
    private Set<Object> attachedViews = new HashSet<Object>();
    private Set<Object> attachedScrollViews = new HashSet<Object>();
    private Set<Object> attachedTimePickers = new HashSet<Object>();
    private Set<Object> attachedDatePickers = new HashSet<Object>();
    private Set<Object> attachedViewPagers = new HashSet<Object>();
    private Set<Object> attachedGalleries = new HashSet<Object>();
    private Set<Object> attachedTextFields = new HashSet<Object>();

    /**
     * Time in ms of the last text change that was logged, shared by every watched text field.
     */
    private long textChangeTimeStamp = 0;

    /**
     * Paint handed to the masking policy whenever mask rectangles are requested.
     */
    private Paint dummyPaint;

    private MaskingPolicy maskingPolicy;

    HierarchyWalker(View rootView, TouchHandler touchHandler, InterfaceActivityHandler activityHandler, MaskingPolicy maskingPolicy) {
        this.rootView = rootView;
        this.touchHandler = touchHandler;
        this.activityHandler = activityHandler;
        this.maskingPolicy = maskingPolicy;
        this.maskingPolicy.setMaskPadding(MASK_PADDING);
        dummyPaint = new Paint();
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void fragmentViewCreated(View childView) {
    }

    /**
     * Marks the walk as started before visiting, so isWalking turns true and the rest window
     * begins. Masks from the previous walk are cleared first so inspectView rebuilds them from
     * scratch. rootView is typed View, so this reaches walk(View), which itself descends into
     * children.
     */
    public void walk() {
        setWalking(true);
        clearMasks();
        walk(rootView);
    }

    /**
     * Visits direct children in index order; each child's walk(View) recurses further.
     */
    private void walk(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            walk(child);
        }
    }

    /**
     * Created once and shared by every attached time picker; any time change is reported to the
     * activity handler as a scroll.
     */
    public TimePicker.OnTimeChangedListener getOnTimeChangedListener() {
        if (onTimeChangedListener == null) {
            onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hours, int mins) {
                    activityHandler.onScroll();
                }
            };
        }
        return onTimeChangedListener;
    }

    /**
     * Created once and shared by every attached date picker's calendar; a selected day change is
     * reported to the activity handler as a scroll.
     */
    public CalendarView.OnDateChangeListener getOnDateChangedListener() {
        if (onDateChangedListener == null) {
            onDateChangedListener = new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView calendarView, int i, int i2, int i3) {
                    activityHandler.onScroll();
                }
            };
        }
        return onDateChangedListener;
    }

    /**
     * A view counts as touchable if it is clickable, long-clickable or focusable in either mode; a
     * class marked IgnoreTouches is left out even when touchable.
     */
    private boolean shouldListenToTouchesOnView(View view) {
        boolean touchable, shouldIgnore;
        shouldIgnore = view.getClass().isAnnotationPresent(IgnoreTouches.class);
        touchable = view.isClickable() || view.isLongClickable() || view.isFocusable() || view.isFocusableInTouchMode();
        return touchable && !shouldIgnore;
    }

    /**
     * Children are walked before maskingPolicy.inspectView runs on this view, so a parent is
     * inspected after its whole subtree. For example, with root R and child C, C is inspected
     * first, then R, and only then is walking cleared.
     */
    private void walk(View view) {
        if (shouldListenToTouchesOnView(view)) {
            listenToTouchesOnView(view);
        }

        // Only one of these kinds is handled per view, tested in this order.
        if (view instanceof AbsListView) {
            listenToScrollsOnView((AbsListView) view);
        } else if (view instanceof ForeSeeGallery) {
            listenToScrollsOnForeSeeGallery((ForeSeeGallery) view);
        } else if (view instanceof TimePicker) {
            listenToChangesOnTimePicker((TimePicker) view);
        } else if (view instanceof DatePicker) {
            listenToChangesOnDatePicker((DatePicker) view);
        }

        if (view instanceof EditText) {
            listenToTextChange((EditText) view);
        }

        // Pickers and web views are treated as single controls: their own child views are not
        // walked, so none of those children gets listeners or inspection.
        if (view instanceof ViewGroup && !isCompositeControl(view)) {
            walk((ViewGroup) view);
        }

        // Views of a class marked CustomView get the touch handler here on every walk, whether or
        // not the touchable check above matched.
        if (view.getClass().isAnnotationPresent(CustomView.class)) {
            view.setOnTouchListener(touchHandler);
        }

        maskingPolicy.inspectView(view);

        // Reached for the root only after all descendants, since the recursion returns first.
        if (view == this.currentWalkingRoot)
            setWalking(false);
    }

    private boolean isCompositeControl(View view) {
        return view instanceof TimePicker || view instanceof DatePicker || view instanceof WebView;
    }

    /**
     * Attaches at most once per view until cleanUp; the clean-up task clears the view's touch
     * listener by setting null.
     */
    private void listenToTouchesOnView(View view) {
        if (!attachedViews.contains(view)) {
            final View capturedView = view;
            view.setOnTouchListener(touchHandler);
            attachedViews.add(view);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    capturedView.setOnTouchListener(null);
                }
            });
        }
    }

    private void listenToChangesOnTimePicker(TimePicker view) {
        if (!attachedTimePickers.contains(view)) {
            final TimePicker capturedView = view;
            view.setOnTimeChangedListener(getOnTimeChangedListener());
            attachedTimePickers.add(view);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    capturedView.setOnTimeChangedListener(null);
                }
            });
        }
    }

    private void listenToScrollsOnView(AbsListView view) {
        if (!attachedScrollViews.contains(view)) {
            final AbsListView capturedView = view;
            view.setOnScrollListener(activityHandler);
            attachedScrollViews.add(view);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    capturedView.setOnScrollListener(null);
                }
            });
        }
    }

    /**
     * The calendar view is used only at API 12 (HONEYCOMB_MR1) and above. On older versions the
     * picker is neither attached nor recorded, so each walk checks it again.
     */
    private void listenToChangesOnDatePicker(DatePicker view) {
        if (!attachedDatePickers.contains(view)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                final DatePicker capturedView = view;
                view.getCalendarView().setOnDateChangeListener(getOnDateChangedListener());
                attachedDatePickers.add(view);
                cleanUpTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        capturedView.getCalendarView().setOnDateChangeListener(null);
                    }
                });
            }
        }
    }

    private void listenToScrollsOnForeSeeGallery(ForeSeeGallery view) {
        if (!attachedGalleries.contains(view)) {
            final ForeSeeGallery capturedView = view;
            view.setOnScrollListener(activityHandler);
            attachedGalleries.add(view);
            cleanUpTasks.add(new Runnable() {
                @Override
                public void run() {
                    capturedView.setOnScrollListener(null);
                }
            });
        }
    }

    /**
     * The same watcher instance is kept for the clean-up task, because removing a text watcher
     * needs the instance that was added.
     */
    private void listenToTextChange(EditText view) {
        if (attachedTextFields.contains(view)) {
            return;
        }
        attachedTextFields.add(view);
        final EditText capturedView = view;
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                long curTime = new Date().getTime();

                // Changes within 5 ms of the last logged one are dropped, across all fields. For
                // example, changes at 1000, 1003 and 1007 ms are logged at 1000 and 1007 only.
                if (curTime - textChangeTimeStamp > 5) {
                    textChangeTimeStamp = curTime;
                    touchHandler.logMaskedTouch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        view.addTextChangedListener(watcher);
        cleanUpTasks.add(new Runnable() {
            @Override
            public void run() {
                capturedView.removeTextChangedListener(watcher);
            }
        });
    }

    /**
     * Synchronized so concurrent callers do not interleave; both rectangle lists are copied into
     * arrays and stamped with the current time in ms.
     */
    public final synchronized MaskSet getMasks() {
        ArrayList<Rect> rawNativeMaskList = maskingPolicy.getNativeMaskRects(dummyPaint);
        ArrayList<Rect> rawWebMaskList = maskingPolicy.getWebMaskRects(dummyPaint);
        Rect[] nativeMasks = new Rect[rawNativeMaskList.size()];
        nativeMasks = rawNativeMaskList.toArray(nativeMasks);
        Rect[] webMasks = new Rect[rawWebMaskList.size()];
        webMasks = rawWebMaskList.toArray(webMasks);

        Log.d("FORESEE_EXP_DEBUG", String.format("Got %d native masks and %d  Masks", nativeMasks.length, webMasks.length));
        return new MaskSet(nativeMasks, webMasks, new Date().getTime());
    }


    /**
     * A scale of 1 draws the rectangles unchanged.
     */
    public void applyRects(Canvas canvas, Rect[] rects, Paint paint) {
        applyRects(canvas, rects, paint, 1);
    }

    /**
     * Null entries are skipped. When scale is not 1, the rectangles passed in are changed in
     * place, with each edge multiplied and cut back to int; for example, top 11 at scale 1.5
     * becomes 16. Drawing the same array again at another scale starts from the already scaled
     * values.
     */
    public void applyRects(Canvas canvas, Rect[] rects, Paint paint, float scale) {
        for (Rect rect : rects) {
            if (rect != null){
                if (scale != 1) {
                    rect.top *= scale;
                    rect.left *= scale;
                    rect.right *= scale;
                    rect.bottom *= scale;
                }
                canvas.drawRect(rect, paint);
            }
        }
    }

    void clearMasks() {
        maskingPolicy.clearMasks();
    }

    /**
     * Runs every clean-up task to detach listeners, then clears the task list, the masking policy
     * and the attached-view sets so the next walk attaches everything afresh.
     */
    void cleanUp() {
        Log.v("FORESEE_CAPTURE", String.format("Executing %d cleanup tasks", cleanUpTasks.size()));
        for (Runnable task : cleanUpTasks) {
            task.run();
        }

        cleanUpTasks.clear();
        maskingPolicy.clear();
        attachedViews.clear();
        attachedScrollViews.clear();
        attachedTimePickers.clear();
        attachedGalleries.clear();
        attachedDatePickers.clear();
        attachedTextFields.clear();
    }

    /**
     * True for REST_TIME ms after the last walk started; for example, a walk started at 10000 ms
     * keeps it true until 10250 ms.
     */
    boolean isResting() {
        return new Date().getTime() < timeLastWalkStarted.getTime() + REST_TIME;
    }

    boolean isWalking() {
        return currentWalkingRoot != null;
    }

    void setWalking(boolean isWalking) {
        if (isWalking) {
            currentWalkingRoot = rootView;
            timeLastWalkStarted = new Date();
        } else
            currentWalkingRoot = null;
    }

    /**
     * Ready only when no walk is in progress and the rest window has passed.
     */
    boolean isReady() {
        return !isWalking() && !isResting();
    }
}
