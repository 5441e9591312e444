/*
 * Checks that launching MainActivity writes the expo_force_rtl string resource into I18nUtil's
 * forced-RTL flag, kept in the app's SharedPreferences, on the first launch only: that launch
 * replaces any stored value, and later launches keep what is stored.
 */
package com.torvivel.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.facebook.react.modules.i18nmanager.I18nUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RtlHandlerTest {

  @Test
  @Config(application = ForceRtlApplication.class)
  public void firstLaunchForcesRtlWhenTheResourceSaysTrue() {
    Robolectric.buildActivity(MainActivity.class).setup();

    assertTrue(I18nUtil.getInstance().isRTLForced(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void firstLaunchLeavesRtlUnforcedForTheShippedFalse() {
    Application app = RuntimeEnvironment.getApplication();
    // Storing true before the first launch means the assertion passes only if that launch writes
    // the shipped false over it.
    I18nUtil.getInstance().forceRTL(app, true);

    Robolectric.buildActivity(MainActivity.class).setup();

    assertFalse(I18nUtil.getInstance().isRTLForced(app));
  }

  @Test
  @Config(application = ForceRtlApplication.class)
  public void laterLaunchesLeaveTheSettingAlone() {
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.buildActivity(MainActivity.class).setup();
    // After the first launch has forced RTL, turning it off and launching again checks that the
    // second launch does not bring back the resource's true.
    I18nUtil.getInstance().forceRTL(app, false);

    Robolectric.buildActivity(MainActivity.class).setup();

    assertFalse(I18nUtil.getInstance().isRTLForced(app));
  }

  /** The app as built with expo_force_rtl set to "true". */
  public static class ForceRtlApplication extends Application {
    @Override
    public Resources getResources() {
      Resources base = super.getResources();
      int forceRtl = base.getIdentifier("expo_force_rtl", "string", getPackageName());
      return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
        @Override
        public String getString(int id) {
          // A getString call with the expo_force_rtl ID answers "true"; every other ID is read
          // from the real resources.
          return id == forceRtl ? "true" : base.getString(id);
        }
      };
    }
  }
}
