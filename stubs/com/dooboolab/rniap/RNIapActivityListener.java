/*
 * Stand-in for react-native-iap's activity listener. It only keeps the activity that registered;
 * nothing in it can make or report a purchase.
 */
package com.dooboolab.rniap;

import android.app.Activity;

import androidx.annotation.Nullable;

public final class RNIapActivityListener {

  private static Activity activity;

  public static void registerActivity(Activity activity) {
    RNIapActivityListener.activity = activity;
  }

  @Nullable
  public static Activity getActivity() {
    return activity;
  }

  private RNIapActivityListener() {
  }
}
