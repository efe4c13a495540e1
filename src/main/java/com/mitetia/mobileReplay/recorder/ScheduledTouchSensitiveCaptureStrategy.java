/*
 * Runs periodic capture requests on a scheduled executor and routes touch, scroll, rate-change and
 * interface-activity events to a replaceable state object that decides what each event means.
 * Every tick asks the current state whether capture is allowed, so states can pause capture
 * without cancelling the schedule. Rate changes cancel the current schedule and start a new one,
 * and setState swaps the state before calling its onEnterState hook. The base constructor sets
 * neither the state nor the strategy context, so a subclass must assign both before startCapture
 * runs or any event arrives.
 */
package com.mitetia.mobileReplay.recorder;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.mitetia.sdk.instrumentation.GlobalActivityListener;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduledTouchSensitiveCaptureStrategy extends CaptureStrategy implements
        View.OnTouchListener, ScheduledCaptureRateChangeListener,
        ScheduledTouchSensitiveStateContext, GlobalActivityListener {

    protected ScheduledFuture<?> scheduledFuture;
    protected ScheduledTouchSensitiveStrategyState state;
    protected StrategyContext scheduledTouchSensitiveStrategyContext;
    ScheduledThreadPoolExecutor executor = new ScheduledSingleThreadExecutor();

    interface StrategyContext extends ScheduledCaptureStrategy.StrategyContext {
        void setTouchEventListener(View.OnTouchListener touchEventListener);
        void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);
    }

    ScheduledTouchSensitiveCaptureStrategy(CaptureStrategyContext context, HierarchyWalker walker) {
        super(context, walker);
    }

    @Override
    void startCapture() {
        Log.d("FORESEE_STRATEGY", "Starting capture");
        scheduleCapture(scheduledTouchSensitiveStrategyContext.getCaptureRate());
    }

    protected void scheduleCapture(int captureRate) {
        Runnable captureTask = new Runnable() {
            @Override
            public void run() {
                if (state.shouldAllowCapture()) {
                    context.requestCapture();
                }
            }
        };

        if (scheduledFuture != null) {
            // cancel(false) lets a tick already running finish, and the new schedule starts with
            // zero delay, so a capture fires at once. Example: a rate of 500 gives ticks at 0, 500
            // and 1000 ms, and each is skipped while the state refuses capture. The rate must be
            // positive, or scheduleAtFixedRate throws.
            scheduledFuture.cancel(false);
        }

        scheduledFuture = executor.scheduleAtFixedRate(captureTask, 0, captureRate,
                TimeUnit.MILLISECONDS);
        Log.d("FORESEE_STRATEGY", String.format("Scheduled capture at capture rate of %d", captureRate));
    }

    @Override
    void stopCapture() {
        Log.d("FORESEE_STRATEGY", "Stopping capture");
        if (scheduledFuture != null) {
            // cancel(true) interrupts a tick in progress; if nothing has been scheduled yet, this
            // does nothing.
            scheduledFuture.cancel(true);
        }
    }

    @Override
    public void onCaptureRateChanged(int captureRate) {
        state.onCaptureRateChanged(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        state.onTouch(view, motionEvent, this);
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }

    @Override
    public void captureView() {
        context.requestCapture();
    }

    @Override
    public void setState(ScheduledTouchSensitiveStrategyState state) {
        Log.w("FORESEE_STRATEGY", String.format("Entering %s from %s", state.getClass().getSimpleName(), this.state.getClass().getSimpleName()));
        this.state = state;
        // The new state is installed before its onEnterState hook runs.
        state.onEnterState();
    }

    /*
    * Reschedules the capture at the current capture rate on the executor thread.
    */
    @Override
    public void updateCaptureRate() {
        // The rate is read on the calling thread, and the rescheduling runs as a task on the
        // capture executor.
        final int captureRate = scheduledTouchSensitiveStrategyContext.getCaptureRate();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v("FORESEE_STRATEGY", String.format("Updating capture rate to %d", captureRate));
                scheduleCapture(captureRate);
            }
        });
    }

    @Override
    public void applyInTouchCaptureRate() {
        // no-op by default; subclasses apply their own in-touch capture rate
    }

    @Override
    public void onInterfaceActivity() {
        state.onInterfaceActivity();
    }

    @Override
    void onDetach() {
    }

    // onScroll and onScrollChanged are handled the same way
    @Override
    public void onScroll() {
        state.onInterfaceActivity();
    }

    @Override
    public void onScrollChanged() {
        state.onInterfaceActivity();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // scroll state changes are ignored
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        state.onInterfaceActivity();
    }

    /**
     * Each state implements this contract; the strategy calls these methods from its event
     * handlers and calls shouldAllowCapture on every tick.
     */
    interface ScheduledTouchSensitiveStrategyState {
        void onEnterState();
        void onTouch(View view, MotionEvent motionEvent, ScheduledTouchSensitiveStateContext ctx);
        void onCaptureRateChanged(ScheduledTouchSensitiveStateContext ctx);
        void onInterfaceActivity();
        void onLayoutChangeWhileWalkerBusy();
        boolean shouldAllowCapture();
        void onDetach();
    }
}
