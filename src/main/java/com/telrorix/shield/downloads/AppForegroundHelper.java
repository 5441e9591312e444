package com.telrorix.shield.downloads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * A helper to listen to the foreground state of the application. The listener
 * used in this helper is triggered when the application come back from the
 * background and is described as follows:
 * <p>
 * 1) We save in the attributes <b>startedCount</b>,<b>resumedCount</b> and
 * <b>stoppedCount</b> the number of the activities started, resumed and stopped
 * calls respectively. The first two should be the same number when the app is
 * in foreground and the last two should be the same number when the app is in
 * background (invisible to the user). This is needed so that we make sure, what
 * we think as the application going to background is actually the application
 * <b>leaving</b> the foreground, and not just navigating across different
 * activities. <br>
 * <br>
 * 2) At the invocation of onActivityResumed:
 * <ul>
 * <li>we increase resumedCount (++resumedCount)</li>
 * <li>we ask if the application is "turning-back-from-background" i.e.,
 * (resumedCount = startedCount = 1+stoppedCount, stoppedCount > 0)</li>
 * </ul>
 * 3) At the invocation of onActivityStopped:
 * <ul>
 * <li>we increase stoppedCount (++stoppedCount)</li>
 * <li>we update resumedCount= startedCount. This is needed because the
 * invocation order of onActivityResumed/Stopped is not guaranteed. For example
 * in navigation between different activities, the new activity may be resumed
 * before the previous one is stopped, as a result, it is possible that
 * startedCount > resumedCount. However, we want resumedCount = startedCount
 * when in background. So updating resumedCount to startedCount, at this point
 * we know the application is stopping, makes sure that the application is not
 * in-foreground anymore.</li>
 * </ul>
 */

class AppForegroundHelper implements Application.ActivityLifecycleCallbacks {

  /**
   * The counters only ever grow and are never reset. All checks compare them against each other
   * rather than against fixed values.
   */
  private int startedCount = 0;
  private int resumedCount = 0;
  private int stoppedCount = 0;
  private final ForegroundStateChangedListener listener;

  public interface ForegroundStateChangedListener {
    /**
     * Called when the app is exiting the background and returning to the foreground
     */
    default void onAppBackFromBackground(Context context) {}

    /**
     * Called when the app is leaving the foreground and entering the background
     * Note that this is only called when the *app* is minimized, not when you leave one activity for another within
     * the *same* app.
     */
    default void onAppEnterBackground(Context context) {}
  }

  public AppForegroundHelper(ForegroundStateChangedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Example: one activity started, resumed and stopped gives started 1, stopped 1, resumed 1.
    // After it restarts and resumes, started is 2 and resumed is 2, so the return is reported. The
    // first launch has stoppedCount 0 and is never reported.
    resumedCount++;
    if (isReturningFromBackground()) {
      // app went to foreground
      this.listener.onAppBackFromBackground(activity);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    stoppedCount++;
    // In case onActivityStopped is invoked before onActivityResumed
    // making sure started and resumed are still in-sync:
    resumedCount = startedCount;
    // Fires only when every started activity has stopped, e.g. started 2 and stopped 2. Moving
    // between activities leaves stopped below started, so nothing fires.
    if (isEnteringBackground()) {
      this.listener.onAppEnterBackground(activity);
    }
  }

  private boolean isReturningFromBackground() {
    return (startedCount == stoppedCount + 1) && (stoppedCount > 0) && (resumedCount == startedCount);
  }

  private boolean isEnteringBackground() {
    return stoppedCount == startedCount;
  }

  /**
   * Pause, create, save and destroy callbacks are ignored. Only start, resume and stop move the
   * counters.
   */
  @Override
  public void onActivityStarted(Activity activity) {
    startedCount++;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }
}
