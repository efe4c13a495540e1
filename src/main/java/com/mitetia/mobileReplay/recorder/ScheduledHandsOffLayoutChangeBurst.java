/*
 * Holds capture off while the layout keeps changing during a hierarchy walk, then asks for a new
 * walk once the layout settles. Entering this state arms a 250 ms timer. Every further layout
 * change while the walker is busy rearms it, so the walk waits until 250 ms pass with no such
 * change. When the timer fires and the walk request is accepted, the strategy moves to the
 * interface-active state; if the request is refused, the timer is armed again.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduledHandsOffLayoutChangeBurst extends ScheduledTouchSensitiveStrategyBaseState {

    ScheduledTouchSensitiveCaptureStrategy.ScheduledTouchSensitiveStrategyState previousState;
    /**
     * Replaced by a fresh Timer on each restart, since a cancelled java.util.Timer cannot schedule
     * again; cancelling drops any pending check.
     */
    Timer layoutActivityTimer = new Timer();
    LayoutAwareCaptureStrategy captureStrategy;

    public ScheduledHandsOffLayoutChangeBurst(LayoutAwareCaptureStrategy captureStrategy,
            ScheduledTouchSensitiveCaptureStrategy.ScheduledTouchSensitiveStrategyState previousState) {
        super(captureStrategy);
        this.captureStrategy = captureStrategy;
        if (!(previousState instanceof ScheduledHandsOffLayoutChangeBurst)) {
            // Remember the previous state, but only if it was not another burst state
            this.previousState = previousState;
        }
        restartTimer();
    }

    @Override
    public void onTouch(View view, MotionEvent motionEvent, ScheduledTouchSensitiveStateContext ctx) {

    }

    @Override
    public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext ctx) {
        // do nothing - we won't change capture rate during a burst
    }

    @Override
    public void onInterfaceActivity() {
        // do nothing - layout activity is already being watched by this state
    }

    @Override
    public void onDetach() {
        // Cancels the pending walk check so no state change happens after detach.
        stopTimer();
    }

    @Override
    public void onLayoutChangeWhileWalkerBusy() {
        restartTimer();
    }

    @Override
    public boolean shouldAllowCapture() {
        // Scheduled ticks are skipped for the whole burst.
        return false;
    }

    private void stopTimer() {
        if (layoutActivityTimer != null) {
            layoutActivityTimer.cancel();
        }
    }

    private void restartTimer() {
        if (layoutActivityTimer != null) {
            layoutActivityTimer.cancel();
        }
        layoutActivityTimer = new Timer();
        layoutActivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (captureStrategy.requestWalk()) {
                    captureStrategy.setState(
                            new ScheduledHandsOffCaptureInterfaceActive(captureStrategy));
                } else {
                    restartTimer();
                }
            }
        }, 250);
    }
}
