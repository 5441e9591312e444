/*
 * Stand-in for React Native's ReactActivityDelegate: it holds the main component's name. There is
 * no JavaScript bundle to load here, so onCreate has nothing to start.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class ReactActivityDelegate {

  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, @Nullable String mainComponentName) {
    this.mainComponentName = mainComponentName;
  }

  @Nullable
  public String getMainComponentName() {
    return mainComponentName;
  }

  public void onCreate(@Nullable Bundle savedInstanceState) {
  }
}
