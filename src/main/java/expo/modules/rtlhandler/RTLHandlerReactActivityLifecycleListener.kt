/*
 * When an activity is created, reads a string resource and forces React Native's RTL layout from
 * it. This happens only until a flag in private shared preferences records that the first launch
 * has passed.
 */
package expo.modules.rtlhandler

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.facebook.react.modules.i18nmanager.I18nUtil
import expo.modules.core.interfaces.ReactActivityLifecycleListener

class RTLHandlerReactActivityLifecycleListener : ReactActivityLifecycleListener {

  companion object {
    private const val FIRST_LAUNCH_KEY = "isFirstLaunch"
    private const val SHOULD_FORCE_RTL_KEY = "expo_force_rtl"
    private const val PREFS_NAME = "RTLHandlerPrefs"
  }

  override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    // The RTL setting from resources is applied only on the first launch
    if (prefs.getBoolean(FIRST_LAUNCH_KEY, true)) {
      // The resource text must equal exactly "true"; any other value, such as "True" or "1",
      // yields false.
      val shouldForceRTL = activity.applicationContext.getString(
        activity.applicationContext.resources.getIdentifier(
          SHOULD_FORCE_RTL_KEY,
          "string",
          activity.packageName
        )
      ) == "true"

      // apply writes asynchronously, and the flag is cleared before forceRTL runs, so later
      // launches skip this block.
      prefs.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply()
      I18nUtil.getInstance().forceRTL(activity, shouldForceRTL)
    }
  }
}
