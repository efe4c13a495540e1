/*
 * Supplies default state behaviour: entering a state does nothing, and a layout change while the
 * walker is busy starts a burst state that records this state as the one it interrupted.
 */
package com.mitetia.mobileReplay.recorder;

public abstract class ScheduledTouchSensitiveStrategyBaseState implements
        ScheduledTouchSensitiveCaptureStrategy.ScheduledTouchSensitiveStrategyState {

    LayoutAwareCaptureStrategy captureStrategy;

    protected ScheduledTouchSensitiveStrategyBaseState(
            ScheduledTouchSensitiveCaptureStrategy captureStrategy) {
        // The cast throws ClassCastException unless the strategy is a LayoutAwareCaptureStrategy.
        this.captureStrategy = (LayoutAwareCaptureStrategy)captureStrategy;
    }

    @Override
    public void onEnterState() {
        // most states wont care about entering the state
    }

    @Override
    public void onLayoutChangeWhileWalkerBusy() {
        captureStrategy.setState(new ScheduledHandsOffLayoutChangeBurst(captureStrategy, this));
    }
}
