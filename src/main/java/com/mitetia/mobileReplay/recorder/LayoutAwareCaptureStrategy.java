/*
 * Capture strategy that runs a hierarchy walk on each layout change when the walker is free, and
 * otherwise tells the current state that the change came while the walker was busy. Starting
 * capture puts it in the hands-off running state.
 */
package com.mitetia.mobileReplay.recorder;

import android.util.Log;

import java.util.Timer;

public class LayoutAwareCaptureStrategy extends ScheduledHandsOffCaptureStrategy {
    // our state
    protected Timer queuedWalkRequestTimer;
    private boolean queuedWalkRequestTimerCancelled;

    LayoutAwareCaptureStrategy(CaptureStrategyContext context, ScheduledTouchSensitiveCaptureStrategy.StrategyContext strategyContext, HierarchyWalker walker) {
        super(context, strategyContext, walker);
        queuedWalkRequestTimer = new Timer();
    }

    @Override
    void onLayoutChange() {
        if (! requestWalk()) {
            state.onLayoutChangeWhileWalkerBusy();
        }
    }

    @Override
    public boolean requestWalk() {
        boolean walked = false;

        if (walker != null) {
            if (walker.isResting()) {
                Log.d("FORESEE_STRATEGY", "walker is resting");

            } else if (walker.isWalking()) {
                Log.d("FORESEE_STRATEGY", "walker is already walking: ");

            } else {
                Log.d("FORESEE_STRATEGY", "walker ready");
                walker.walk();
                walked = true;
            }
        }

        return walked;
    }

    @Override
    void onDetach() {
        state.onDetach();
        // A cancelled Timer cannot take new tasks, so the flag lets startCapture make a fresh one.
        queuedWalkRequestTimer.cancel();
        queuedWalkRequestTimerCancelled = true;
    }

    @Override
    void startCapture() {
        if (queuedWalkRequestTimerCancelled) {
            queuedWalkRequestTimer = new Timer();
            queuedWalkRequestTimerCancelled = false;
        }
        setState(new ScheduledHandsOffCaptureRunning(this));
        super.startCapture();
    }
}
