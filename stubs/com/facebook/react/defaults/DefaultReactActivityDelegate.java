/*
 * Stand-in for React Native's DefaultReactActivityDelegate. Fabric is not part of the stand-in,
 * so whether it is on changes nothing here.
 */
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {

  public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName,
                                      boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
