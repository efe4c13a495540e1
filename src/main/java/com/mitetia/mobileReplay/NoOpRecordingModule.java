/*
 * Implements RecordingModule as a replay recorder that does nothing. Every lifecycle, masking,
 * capture-rate, observer and web view call is ignored. Every query reports an inactive state, so
 * callers get inert, non-null answers instead of a running recording.
 */
package com.mitetia.mobileReplay;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetia.sdk.events.ReplayEventObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoOpRecordingModule implements RecordingModule {

  @Override
  public void onActivityStarted(final Activity activity) {

  }

  @Override
  public void onActivityResumed(final Activity activity) {
  }

  @Override
  public void onActivityPaused(final Activity activity) {

  }

  @Override
  public void onActivityDestroyed(final Activity activity) {

  }

  @Override
  public void onFragmentViewCreated(final View fragmentView) {

  }

  @Override
  public void submitSessionGroup() {

  }

  @Override
  public String getSessionGroupId() {
    // A fixed marker instead of a generated id, so every call returns the same value.
    return "REPLAY_DISABLED";
  }

  @Override
  public void reactivate() {

  }

  @Override
  public void deactivateRecording() {

  }

  @Override
  public boolean isPendingReactivation() {
    return false;
  }

  @Override
  public boolean isRecording() {
    // This stays false even after enableRecording or reactivate, because the class keeps no state.
    return false;
  }

    @Override
    public List<WeakReference<View>> getMaskedViews() {
        // A new empty list is returned on each call, so anything a caller adds to it is not
        // shared.
        return new ArrayList<>();
    }

    @Override
    public void unmaskView(View maskedView) {

    }

    @Override
    public void maskView(View maskedView) {

    }

    @Override
  public void logPageChange(final String label) {

  }

  @Override
  public void setCaptureRate(final int rate) {

  }

  @Override
  public void resetCaptureRate() {

  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public void enableRecording() {

  }

  @Override
  public void disableRecording() {

  }

  @Override
  public void addObserver(final ReplayEventObserver observer) {

  }

  @Override
  public void registerWebView(final WebView wv) {

  }

  @Override
  public void deregisterWebView(final WebView wv) {

  }

  @Override
  public void registerWebView(final WebView wv, final WebViewClient wc) {

  }

  @Override
  public void onInterfaceActivity() {

  }

  @Override
  public void setMaskingDebugEnabled(final boolean maskingDebugEnabled) {

  }
}
