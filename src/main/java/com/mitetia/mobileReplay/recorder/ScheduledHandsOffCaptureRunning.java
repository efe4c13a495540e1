/*
 * Hands-off state in which capture is allowed; a finger pressing down moves to the stopped state,
 * and interface activity moves to the interface-active state.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.MotionEvent;
import android.view.View;

public class ScheduledHandsOffCaptureRunning extends ScheduledTouchSensitiveStrategyBaseState {

    ScheduledHandsOffCaptureStrategy captureStrategy;

    public ScheduledHandsOffCaptureRunning(ScheduledHandsOffCaptureStrategy captureStrategy) {
        super(captureStrategy);
        this.captureStrategy = captureStrategy;
    }

    @Override
    public void onTouch(View view, MotionEvent event, ScheduledTouchSensitiveStateContext context) {
        switch (event.getAction()) {
            // Only the press starts the pause; moves and releases leave capture running.
            case MotionEvent.ACTION_DOWN: {
                captureStrategy.setState(new ScheduledHandsOffCaptureStopped(captureStrategy)); break;
            }
        }
    }

    @Override
    public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {
        // no action required
    }

    @Override
    public void onInterfaceActivity() {
        // Capture pauses until activity has been quiet for the active state's 250 ms timer.
        captureStrategy.setState(new ScheduledHandsOffCaptureInterfaceActive(captureStrategy));
    }

    @Override
    public void onDetach() {
        // no action required
    }

    @Override
    public boolean shouldAllowCapture() {
        return true;
    }
}
