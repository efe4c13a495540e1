/*
 * Captures on touch: the strategy runs periodic captures and, through three state objects, also
 * captures at once when a finger goes down and again when it lifts. It starts stopped, with
 * captures refused. startCapture enters the out-of-touch state. ACTION_DOWN moves to the in-touch
 * state and reschedules at the in-touch rate, and ACTION_UP returns to out-of-touch and
 * reschedules at the regular rate. The context delivers touch and rate-change events here, and
 * each is forwarded to whichever state is current.
 */
package com.mitetia.mobileReplay.recorder;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ScheduledHandsOnCaptureStrategy extends ScheduledTouchSensitiveCaptureStrategy implements
        View.OnTouchListener, ScheduledCaptureRateChangeListener, ScheduledTouchSensitiveStateContext {

    private StrategyContext scheduledTouchStrategyContext;

    /**
     * Adds the period, in milliseconds, used while a finger is down.
     */
    interface StrategyContext extends ScheduledTouchSensitiveCaptureStrategy.StrategyContext {
        int getInTouchCaptureRate();
    }

    ScheduledHandsOnCaptureStrategy(CaptureStrategyContext context,
            ScheduledTouchSensitiveCaptureStrategy.StrategyContext scheduledTouchBasedContext,
            StrategyContext scheduledTouchStrategyContext,
            HierarchyWalker walker) {
        super(context, walker);

        // Assigned directly rather than through setState, which logs the previous state's class
        // name and would dereference a null state here.
        state = new ScheduledHandsOnCaptureStopped(this);
        this.scheduledTouchSensitiveStrategyContext = scheduledTouchBasedContext;
        this.scheduledTouchStrategyContext = scheduledTouchStrategyContext;
        // Registering itself makes touch and rate-change callbacks from the context arrive at this
        // strategy's onTouch and onCaptureRateChanged.
        this.scheduledTouchSensitiveStrategyContext.setTouchEventListener(this);
        this.scheduledTouchSensitiveStrategyContext.setCaptureRateChangeListener(this);
    }

    @Override
    void startCapture() {
        // The state is switched before scheduling because the first tick runs with zero delay and
        // would be refused while still in the stopped state.
        setState(new ScheduledHandsOnCaptureRunningOutOfTouch(this));
        super.startCapture();
    }

    /**
     * Reschedules the capture at the in-touch capture rate on the executor thread.
     */
    @Override
    public void applyInTouchCaptureRate() {
        // The in-touch rate is read inside the task, so a value changed before the task runs is
        // the one applied.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.v("FORESEE_STRATEGY", String.format("Updating capture rate to %d",
                        ScheduledHandsOnCaptureStrategy.this.scheduledTouchStrategyContext
                                .getInTouchCaptureRate()));
                scheduleCapture(
                        ScheduledHandsOnCaptureStrategy.this.scheduledTouchStrategyContext
                                .getInTouchCaptureRate());
            }
        });
    }

    // STATES

    // stopped state, no capture
    private static class ScheduledHandsOnCaptureStopped extends
            ScheduledTouchSensitiveStrategyBaseState {

        public ScheduledHandsOnCaptureStopped(ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
            super(captureStrategy);
        }

        @Override
        public void onTouch(View view, MotionEvent motionEvent, ScheduledTouchSensitiveStateContext ctx) {
            // do nothing - no capture
        }

        @Override
        public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext ctx) {
            // do nothing - no capture
        }

        @Override
        public void onInterfaceActivity() {
            // do nothing - no capture
        }

        @Override
        public void onDetach() {
            // do nothing - no layoutActivityTimer to cleanup
        }

        @Override
        public boolean shouldAllowCapture() {
            // Scheduled ticks are refused until startCapture leaves this state.
            return false;
        }
    }

    // state while capture is running and no touch event is active
    private static class ScheduledHandsOnCaptureRunningOutOfTouch extends
            ScheduledTouchSensitiveStrategyBaseState {

        public ScheduledHandsOnCaptureRunningOutOfTouch(
                ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
            super(captureStrategy);
        }

        @Override
        public void onTouch(View view, MotionEvent motionEvent, ScheduledTouchSensitiveStateContext ctx) {
            switch (motionEvent.getAction()) {
                // capture the view on touch down and switch to the in-touch rate
                case MotionEvent.ACTION_DOWN:
                    Log.v("FORESEE_CAPTURE", "TouchDrivenCaptureStrategy: capturing view");
                    // The immediate capture records the touch-down frame without waiting for the
                    // next tick; other actions such as moves leave the state unchanged.
                    ctx.captureView();
                    ctx.setState(new ScheduledHandsOnCaptureRunningInTouch(captureStrategy));
                    // Example: with an in-touch rate of 100, ticks then run at 0, 100 and 200 ms
                    // after the reschedule, and so on until the finger lifts.
                    ctx.applyInTouchCaptureRate();
                    break;
            }
        }

        @Override
        public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext ctx) {
            // Reschedules immediately with the context's current regular rate.
            ctx.updateCaptureRate();
        }

        @Override
        public void onInterfaceActivity() {
            // do nothing
        }

        @Override
        public void onDetach() {
            // do nothing - no layoutActivityTimer to cleanup
        }

        @Override
        public boolean shouldAllowCapture() {
            return true;
        }
    }

    // state corresponding to an active touch event
    private static class ScheduledHandsOnCaptureRunningInTouch extends
            ScheduledTouchSensitiveStrategyBaseState {

        public ScheduledHandsOnCaptureRunningInTouch(
                ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
            super(captureStrategy);
        }

        @Override
        public void onTouch(View view, MotionEvent motionEvent, ScheduledTouchSensitiveStateContext ctx) {
            switch (motionEvent.getAction()) {
                //capture the view on touch up
                case MotionEvent.ACTION_UP:
                    Log.v("FORESEE_CAPTURE", "TouchDrivenCaptureStrategy: capturing view");
                    ctx.captureView();
                    ctx.setState(new ScheduledHandsOnCaptureRunningOutOfTouch(captureStrategy));
                    // Reads the regular rate at this point, so a rate change ignored during the
                    // touch takes effect here.
                    ctx.updateCaptureRate();
                    break;
            }
        }

        @Override
        public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext ctx) {
            // do nothing - rate will be applied once we exit
        }

        @Override
        public void onInterfaceActivity() {
            // do nothing
        }

        @Override
        public void onDetach() {
            // do nothing - no layoutActivityTimer to cleanup
        }

        @Override
        public boolean shouldAllowCapture() {
            return true;
        }
    }
}
