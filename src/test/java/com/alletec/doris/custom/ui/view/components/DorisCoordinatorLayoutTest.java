/*
 * Checks two additions that DorisCoordinatorLayout makes to CoordinatorLayout. A switch stops it
 * intercepting touches even when a child's behavior would. A proxy view's bounds also count as the
 * child's bounds, in landscape only, and a configuration change to portrait turns that off again.
 */
package com.alletec.doris.custom.ui.view.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DorisCoordinatorLayoutTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void interceptionCanBeSwitchedOff() {
    DorisCoordinatorLayout layout = new DorisCoordinatorLayout(context);
    View child = new View(context);
    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
    // A behavior that always intercepts, so interception stays on until the switch is thrown.
    params.setBehavior(new CoordinatorLayout.Behavior<View>() {
      @Override
      public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View view,
                                           @NonNull MotionEvent ev) {
        return true;
      }
    });
    layout.addView(child, params);
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);

    assertTrue(layout.onInterceptTouchEvent(down));
    layout.disableInterceptingTouchEvents(true);
    assertFalse(layout.onInterceptTouchEvent(down));
  }

  @Test
  @Config(qualifiers = "land")
  public void theProxyViewsBoundsCountInLandscapeOnly() {
    DorisCoordinatorLayout layout = new DorisCoordinatorLayout(context);
    View child = new View(context);
    View proxy = layOut(layout, child);

    // x 250 lies in the proxy (200–300) but not in the child (0–100), so it counts only once the
    // proxy is set.
    assertFalse(layout.isPointInChildBounds(child, 250, 50));
    layout.setProxyView(proxy);
    assertTrue(layout.isPointInChildBounds(child, 250, 50));
    assertTrue(layout.isPointInChildBounds(child, 50, 50));
    // 150 falls between the two views and counts for neither.
    assertFalse(layout.isPointInChildBounds(child, 150, 50));

    Configuration portrait = new Configuration(context.getResources().getConfiguration());
    portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
    // Dispatching a portrait configuration is enough to stop the proxy's bounds counting.
    layout.dispatchConfigurationChanged(portrait);
    assertFalse(layout.isPointInChildBounds(child, 250, 50));
  }

  @Test
  public void inPortraitTheProxyIsLeftOutFromTheStart() {
    DorisCoordinatorLayout layout = new DorisCoordinatorLayout(context);
    View child = new View(context);
    // Without the land qualifier the test runs in portrait, so the proxy is ignored from the
    // start.
    layout.setProxyView(layOut(layout, child));

    assertFalse(layout.isPointInChildBounds(child, 250, 50));
  }

  /** Places the child at 0–100 and a proxy view, which it returns, at 200–300. */
  private View layOut(DorisCoordinatorLayout layout, View child) {
    View proxy = new View(context);
    layout.addView(child);
    layout.addView(proxy);
    child.layout(0, 0, 100, 100);
    proxy.layout(200, 0, 300, 100);
    return proxy;
  }
}
