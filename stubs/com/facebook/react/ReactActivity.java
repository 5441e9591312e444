/*
 * Stand-in for React Native's ReactActivity (React Native is not served as a JVM package here).
 * It creates its delegate with createReactActivityDelegate() and runs it in onCreate. No JavaScript
 * runs, so nothing takes Back: Back goes straight to invokeDefaultOnBackPressed().
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class ReactActivity extends Activity {

  private ReactActivityDelegate delegate;

  @Nullable
  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  public ReactActivityDelegate getReactActivityDelegate() {
    return delegate;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = createReactActivityDelegate();
    delegate.onCreate(savedInstanceState);
  }

  @Override
  public void onBackPressed() {
    invokeDefaultOnBackPressed();
  }

  /** The default Back: the Activity's own. */
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
