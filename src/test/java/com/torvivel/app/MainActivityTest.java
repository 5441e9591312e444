package com.torvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.dooboolab.rniap.RNIapActivityListener;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import expo.modules.ReactActivityDelegateWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startsWithThemePurchaseListenerRtlSettingsAndExpoDelegate() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    assertEquals(R.style.AppTheme, (int) shadowOf(activity).callGetThemeResId());
    assertSame(activity, RNIapActivityListener.getActivity());
    assertTrue(I18nUtil.getInstance().isRTLAllowed(activity));
    assertFalse(I18nUtil.getInstance().doLeftAndRightSwapInRTL(activity));
    assertTrue(activity.getReactActivityDelegate() instanceof ReactActivityDelegateWrapper);
    assertEquals("main", activity.getReactActivityDelegate().getMainComponentName());
  }
}
