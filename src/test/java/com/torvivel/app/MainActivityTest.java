/*
 * Checks MainActivity's launch setup and its back handling with Robolectric. Launch sets the app
 * theme, registers the activity with the in-app purchase listener, allows RTL while turning off
 * left-right swapping, and wraps the React delegate for Expo. On Android 11 and below, back moves
 * the task to the back. When the task can't move, or on later versions, the default back behavior
 * finishes the activity.
 */
package com.torvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;

import com.dooboolab.rniap.RNIapActivityListener;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import expo.modules.ReactActivityDelegateWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Captured at construction, before any test overwrites SDK_INT through reflection, so restoreSdk
   * can put the value back.
   */
  private final int sdk = Build.VERSION.SDK_INT;

  @After
  public void restoreSdk() {
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
  }

  @Test
  public void startsWithThemePurchaseListenerRtlSettingsAndExpoDelegate() {
    // Set to the opposite of what launch is expected to leave, so the assertions below show the
    // activity changed both settings.
    I18nUtil.getInstance().allowRTL(RuntimeEnvironment.getApplication(), false);
    I18nUtil.getInstance().swapLeftAndRightInRTL(RuntimeEnvironment.getApplication(), true);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    assertEquals(R.style.AppTheme, (int) shadowOf(activity).callGetThemeResId());
    assertSame(activity, RNIapActivityListener.getActivity());
    assertTrue(I18nUtil.getInstance().isRTLAllowed(activity));
    assertFalse(I18nUtil.getInstance().doLeftAndRightSwapInRTL(activity));
    assertTrue(activity.getReactActivityDelegate() instanceof ReactActivityDelegateWrapper);
    assertEquals("main", activity.getReactActivityDelegate().getMainComponentName());
  }

  @Test
  public void backOnAndroid11AndBelowMovesTheTaskToTheBack() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Set after setup, so onBackPressed sees Android 11 at the moment of the call.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);

    activity.onBackPressed();

    assertFalse(activity.isFinishing());
    // The task moves back and the activity stays unfinished.
    assertTrue(shadowOf(activity).isTaskMovedToBack());
  }

  @Test
  @Config(shadows = ShadowTaskThatStays.class)
  public void backOnAndroid11AndBelowTakesTheDefaultWhenTheTaskCannotMove() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);

    activity.onBackPressed();

    // Moving the task fails under this shadow, so back falls through to the default and finishes
    // the activity.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backAboveAndroid11TakesTheDefault() {
    // No SDK override here, so this runs at the runner's default level, which the test takes to be
    // above Android 11.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    activity.onBackPressed();

    assertTrue(activity.isFinishing());
    assertFalse(shadowOf(activity).isTaskMovedToBack());
  }

  /** An activity whose task can't be moved to the back. */
  @Implements(Activity.class)
  public static class ShadowTaskThatStays extends ShadowActivity {
    @Implementation
    protected boolean moveTaskToBack(boolean nonRoot) {
      // Reports every move as failed.
      return false;
    }
  }
}
