/*
 * Hands-off state held while a finger is down. Capture is blocked until the touch is released,
 * which returns to running, while interface activity moves to the interface-active state instead.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.MotionEvent;
import android.view.View;

public class ScheduledHandsOffCaptureStopped extends ScheduledTouchSensitiveStrategyBaseState {

    ScheduledHandsOffCaptureStrategy captureStrategy;

    public ScheduledHandsOffCaptureStopped(ScheduledHandsOffCaptureStrategy captureStrategy) {
        super(captureStrategy);
        this.captureStrategy = captureStrategy;
    }

    @Override
    public void onTouch(View view, MotionEvent event, ScheduledTouchSensitiveStateContext context) {
        switch (event.getAction()) {
            // Only a release resumes capture; any other action keeps this state.
            case MotionEvent.ACTION_UP: {
                captureStrategy.setState(new ScheduledHandsOffCaptureRunning(captureStrategy));
            }
        }
    }

    @Override
    public void onCaptureRateChanged(ScheduledTouchSensitiveStateContext context) {
        // no action required
    }

    @Override
    public void onInterfaceActivity() {
        // Activity during a touch goes to the active state, which ignores touches, so capture
        // resumes only after its quiet timer and not on release.
        captureStrategy.setState(new ScheduledHandsOffCaptureInterfaceActive(captureStrategy));
    }

    @Override
    public void onDetach() {
        // no action required
    }

    @Override
    public boolean shouldAllowCapture() {
        return false;
    }
}
