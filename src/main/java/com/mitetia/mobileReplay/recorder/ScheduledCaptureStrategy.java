/*
 * Requests captures from the context at a fixed rate taken from the strategy context, and
 * reschedules when that rate changes. startCapture and stopCapture are synchronized with the
 * rate-change task. A stop flag keeps a rate change that arrives after stopping from restarting
 * capture.
 */
package com.mitetia.mobileReplay.recorder;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ScheduledCaptureStrategy extends CaptureStrategy implements ScheduledCaptureRateChangeListener{
    // context
    private StrategyContext strategyContext;

    // our state
    ScheduledThreadPoolExecutor executor;
    private ScheduledFuture<?> scheduledFuture;
    private boolean stopped;

    ScheduledCaptureStrategy(CaptureStrategyContext context, StrategyContext strategyContext, HierarchyWalker walker) {
        super(context, walker);
        executor = new ScheduledSingleThreadExecutor();

        this.strategyContext = strategyContext;
        // receive notification of changes in capture rate
        strategyContext.setCaptureRateChangeListener(this);
    }

    @Override
    synchronized void startCapture() {
        stopped = false;
        Log.d("FORESEE_CAPTURE", "Scheduling capture");
        scheduleCapture(strategyContext.getCaptureRate());
    }

    /**
     * Any earlier schedule is cancelled first, without interrupting a request in progress. The
     * zero initial delay makes the first capture request immediate, followed by one every given
     * number of milliseconds.
     */
    private void scheduleCapture(int initialCaptureRateInMilliseconds) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                context.requestCapture();
            }
        };
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }
        scheduledFuture = executor.scheduleAtFixedRate(runnable, 0, initialCaptureRateInMilliseconds, TimeUnit.MILLISECONDS);
        Log.d("FORESEE_CAPTURE", String.format("Updating capture rate to %d", initialCaptureRateInMilliseconds));
    }

    @Override
    synchronized void stopCapture() {
        stopped = true;
        Log.d("FORESEE_CAPTURE", "Stopping scheduled capture");
        // Cancelling with interrupt may also interrupt a capture request that is running.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    @Override
    void onInterfaceActivity() {
        // no action required
    }

    @Override
    void onDetach() {
        // no action required
    }

    @Override
    public void onCaptureRateChanged(final int captureRate) {
        // Rescheduling runs on the executor rather than on the caller's thread, and is skipped if
        // capture has been stopped by the time it runs.
        executor.execute(new Runnable() {
          @Override
          public void run() {
              synchronized (ScheduledCaptureStrategy.this) {
                  if (stopped) {
                      return;
                  }
                  Log.d("FORESEE_CAPTURE", String.format("Updating capture rate to %d", captureRate));
                  scheduleCapture(captureRate);
              }
          }
        });
    }

    interface StrategyContext {
        int getCaptureRate();
        void setCaptureRateChangeListener(ScheduledCaptureRateChangeListener listener);
    }
}
