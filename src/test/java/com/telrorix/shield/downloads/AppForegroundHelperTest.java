/*
 * Checks that AppForegroundHelper, registered as the application's activity lifecycle callbacks,
 * reports only real moves of the whole app between foreground and background.
 */
package com.telrorix.shield.downloads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppForegroundHelperTest {

  @Test
  public void reportsTheAppLeavingAndComingBackButNotMovesBetweenActivities() {
    List<String> events = new ArrayList<>();
    RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
        new AppForegroundHelper(new AppForegroundHelper.ForegroundStateChangedListener() {
          @Override
          public void onAppBackFromBackground(Context context) {
            events.add("back");
          }

          @Override
          public void onAppEnterBackground(Context context) {
            events.add("background");
          }
        }));

    ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
    // Launching the first activity reports no return from the background.
    assertEquals(List.of(), events);

    ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
    // The second activity starts before the first one stops, so the app never leaves the
    // foreground.
    first.pause().stop();
    assertEquals(List.of(), events);

    second.pause().stop();
    // Stopping the last started activity reports the app going to the background.
    assertEquals(List.of("background"), events);

    second.restart().resume();
    // Restarting it reports the app coming back.
    assertEquals(List.of("background", "back"), events);
  }
}
