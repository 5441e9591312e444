/*
 * Stand-in for React Native's I18nUtil: the RTL settings, kept in the app's SharedPreferences.
 * RTL is allowed and left/right styles are swapped in RTL unless set otherwise; RTL is not forced.
 */
package com.facebook.react.modules.i18nmanager;

import android.content.Context;
import android.content.SharedPreferences;

public final class I18nUtil {

  /**
   * React Native's I18nUtil uses another preference file, named after its full class name, and
   * other keys, so values it stores are not read here.
   */
  private static final String PREFS_NAME = "I18nUtil";
  private static final String KEY_ALLOW_RTL = "allowRTL";
  private static final String KEY_FORCE_RTL = "forceRTL";
  private static final String KEY_SWAP_LEFT_AND_RIGHT = "swapLeftAndRightInRTL";
  private static final I18nUtil INSTANCE = new I18nUtil();

  public static I18nUtil getInstance() {
    return INSTANCE;
  }

  public void allowRTL(Context context, boolean allowRTL) {
    prefs(context).edit().putBoolean(KEY_ALLOW_RTL, allowRTL).apply();
  }

  public boolean isRTLAllowed(Context context) {
    return prefs(context).getBoolean(KEY_ALLOW_RTL, true);
  }

  public void forceRTL(Context context, boolean forceRTL) {
    prefs(context).edit().putBoolean(KEY_FORCE_RTL, forceRTL).apply();
  }

  public boolean isRTLForced(Context context) {
    return prefs(context).getBoolean(KEY_FORCE_RTL, false);
  }

  public void swapLeftAndRightInRTL(Context context, boolean swap) {
    prefs(context).edit().putBoolean(KEY_SWAP_LEFT_AND_RIGHT, swap).apply();
  }

  public boolean doLeftAndRightSwapInRTL(Context context) {
    return prefs(context).getBoolean(KEY_SWAP_LEFT_AND_RIGHT, true);
  }

  private static SharedPreferences prefs(Context context) {
    return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  private I18nUtil() {
  }
}
