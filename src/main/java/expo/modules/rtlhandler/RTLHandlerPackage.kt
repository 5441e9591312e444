/*
 * Registers one RTL lifecycle listener with Expo, creating a new instance each time listeners are
 * requested.
 */
package expo.modules.rtlhandler

import android.content.Context
import expo.modules.core.interfaces.Package
import expo.modules.core.interfaces.ReactActivityLifecycleListener

class RTLHandlerPackage : Package {
  override fun createReactActivityLifecycleListeners(activityContext: Context): List<ReactActivityLifecycleListener> {
    return listOf(RTLHandlerReactActivityLifecycleListener())
  }
}
