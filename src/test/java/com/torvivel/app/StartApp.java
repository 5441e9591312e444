/*
 * Launches MainActivity and prints one line each for its finishing state, title, theme, React main
 * component and delegate class, the three RTL settings, and the activity registered for purchases.
 * Nothing is asserted, so the run fails only if a step throws.
 */
package com.torvivel.app;

import static org.robolectric.Shadows.shadowOf;

import com.dooboolab.rniap.RNIapActivityListener;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, the Android host here (README: "Start the app"). Not part
 * of the test suite: it launches MainActivity and prints its state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    // setup() takes the activity through create, start and resume, so the printed state is the
    // state after resume.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    I18nUtil rtl = I18nUtil.getInstance();

    System.out.println("Started " + activity.getComponentName().flattenToShortString()
        + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
    System.out.println("  title:             " + activity.getTitle());
    // getResourceEntryName gives the bare theme name and throws if the shadow reports an ID of 0.
    System.out.println("  theme:             "
        + activity.getResources().getResourceEntryName(shadowOf(activity).callGetThemeResId()));
    System.out.println("  main component:    "
        + activity.getReactActivityDelegate().getMainComponentName() + " through "
        + activity.getReactActivityDelegate().getClass().getSimpleName());
    System.out.println("  RTL allowed:       " + rtl.isRTLAllowed(activity));
    System.out.println("  RTL forced:        " + rtl.isRTLForced(activity));
    System.out.println("  left/right swap:   " + rtl.doLeftAndRightSwapInRTL(activity));
    System.out.println("  purchase listener: " + RNIapActivityListener.getActivity());
  }
}
