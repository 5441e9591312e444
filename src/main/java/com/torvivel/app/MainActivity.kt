package com.torvivel.app

import android.os.Build
import android.os.Bundle
import com.dooboolab.rniap.RNIapActivityListener
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.i18nmanager.I18nUtil
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Set before super.onCreate so the theme applies before any view is inflated.
    setTheme(R.style.AppTheme)
    // Passing null keeps the activity from restoring saved view or fragment state.
    super.onCreate(null)
    RNIapActivityListener.registerActivity(this)

    // Force MainActivity to respect RTL layout direction
    I18nUtil.getInstance().allowRTL(this, true)
    // Left and right styles are kept as written even when the layout is RTL.
    I18nUtil.getInstance().swapLeftAndRightInRTL(this, false)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          false,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})

  /**
   * On Android 11 and below, move the task to the back instead of finishing the activity
   */
  override fun invokeDefaultOnBackPressed() {
      // Up to API 30 (R), Back sends the task to the background.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          // moveTaskToBack returns false when the task cannot be moved; the default Back handling
          // then runs.
          if (!moveTaskToBack(false)) {
              super.invokeDefaultOnBackPressed()
          }
          return
      }
      super.invokeDefaultOnBackPressed()
  }
}
