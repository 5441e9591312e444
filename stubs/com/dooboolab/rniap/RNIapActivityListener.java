/*
 * Stand-in for react-native-iap's activity listener. It keeps the activity that registered, for
 * the billing flow; the billing service behind it is a plain stand-in that pays for nothing: no
 * purchase is ever made or reported here.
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
