/*
 * Stand-in for React Native's DefaultNewArchitectureEntryPoint. The app is built with the new
 * architecture off (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED), so Fabric stays off.
 */
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {

  public static final boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {
  }
}
