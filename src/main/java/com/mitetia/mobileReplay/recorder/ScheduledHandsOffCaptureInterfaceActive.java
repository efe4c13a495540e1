/*
 * State entered on interface activity, in which capture is blocked. Each activity event restarts a
 * 250 ms timer; when the timer fires with no further activity, the strategy returns to the running
 * state.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduledHandsOffCaptureInterfaceActive extends ScheduledTouchSensitiveStrategyBaseState {

    ScheduledHandsOffCaptureStrategy captureStrategy;
    Timer inactivityTimer;

    public ScheduledHandsOffCaptureInterfaceActive(ScheduledHandsOffCaptureStrategy captureStrategy) {
        super(captureStrategy);
        this.captureStrategy = captureStrategy;
    }

    /**
     * Cancels the pending timer; a cancelled Timer cannot be reused, so restartInactivityTimer
     * creates a new one each time.
     */
    private void resetTimer() {
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
        }
    }

    void restartInactivityTimer() {
        resetTimer();
        inactivityTimer = new Timer();
        inactivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                captureStrategy.setState(new ScheduledHandsOffCaptureRunning(captureStrategy));
            }
        }, 250L);
    }

    @Override
    public void onTouch(View view, MotionEvent event, ScheduledTouchSensitiveStateContext context) {
        // no action required
    }

    @Override
    public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {
        // no action required
    }

    @Override
    public void onInterfaceActivity() {
        restartInactivityTimer();
    }

    @Override
    public void onDetach() {
        // Cancelling here stops a pending switch back to running after detach.
        resetTimer();
    }

    @Override
    public void onEnterState() {
        restartInactivityTimer();
    }

    @Override
    public boolean shouldAllowCapture() {
        return false;
    }
}
