/*
 * Checks the touch interception of DorisBottomSheetBehavior. A single-finger vertical move past
 * the touch slop is taken as a drag, a case the test names say the base BottomSheetBehavior would
 * not intercept. A second finger or a disabled behavior leave the decision to the base. One test
 * lays out a real sheet in an activity and drives it through the coordinator; the others call
 * onInterceptTouchEvent directly on a sheet that was never laid out.
 */
package com.alletec.doris.custom.ui.view.components.playlist.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.alletec.doris.custom.ui.view.components.DorisCoordinatorLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DorisBottomSheetBehaviorTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final DorisCoordinatorLayout parent = new DorisCoordinatorLayout(context);
  private final View sheet = new View(context);
  /**
   * The platform touch slop; moves are placed relative to it so the tests hold for any density.
   */
  private final int slop = ViewConfiguration.get(context).getScaledTouchSlop();

  @Test
  public void aSheetLaidOutInAnActivityIsDraggedOnceAFingerPassesTheSlop() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    DorisCoordinatorLayout coordinator = new DorisCoordinatorLayout(activity);
    View laidOutSheet = new View(activity);
    laidOutSheet.setClickable(true);
    DorisBottomSheetBehavior<View> behavior = new DorisBottomSheetBehavior<>(activity, true);
    CoordinatorLayout.LayoutParams params =
        new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400);
    behavior.setPeekHeight(200);
    params.setBehavior(behavior);
    coordinator.addView(laidOutSheet, params);
    activity.setContentView(coordinator);
    shadowOf(Looper.getMainLooper()).idle();
    int top = laidOutSheet.getTop();
    // A 400 px sheet with a 200 px peek starts collapsed, with its top 200 px above the
    // coordinator's bottom.
    assertEquals(coordinator.getHeight() - 200, top);
    assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());

    float y = top + 50;
    // The touch lands 50 px inside the sheet, which is clickable, so the down is consumed.
    assertTrue(coordinator.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, y, 1)));
    // A move of exactly the slop is not yet a drag; one more pixel is.
    coordinator.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y - slop, 1));
    assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
    coordinator.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y - slop - 1, 1));
    coordinator.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y - 50, 1));
    coordinator.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y - 100, 1));

    assertEquals(BottomSheetBehavior.STATE_DRAGGING, behavior.getState());
    assertEquals(top - 50, laidOutSheet.getTop());
  }

  @Test
  public void pastTheSlopADragIsInterceptedWhereTheBaseWouldNot() {
    DorisBottomSheetBehavior<View> behavior = new DorisBottomSheetBehavior<>(context, true);

    // On a fresh behavior, the down and a downward move by the slop are not intercepted, while an
    // upward move of slop + 1 from the down at 100 is.
    assertFalse(behavior.onInterceptTouchEvent(parent, sheet, event(MotionEvent.ACTION_DOWN, 100, 1)));
    assertFalse(behavior.onInterceptTouchEvent(parent, sheet, event(MotionEvent.ACTION_MOVE, 100 + slop, 1)));
    assertTrue(behavior.onInterceptTouchEvent(parent, sheet, event(MotionEvent.ACTION_MOVE, 99 - slop, 1)));
  }

  @Test
  public void multiTouchAndDisabledGoToTheBase() {
    DorisBottomSheetBehavior<View> behavior = new DorisBottomSheetBehavior<>(context, true);
    behavior.onInterceptTouchEvent(parent, sheet, event(MotionEvent.ACTION_DOWN, 100, 1));
    // Two fingers 50 px apart, moved past the slop, are not intercepted.
    assertFalse(behavior.onInterceptTouchEvent(parent, sheet, event(MotionEvent.ACTION_MOVE, 200 + slop, 2)));

    behavior.setEnabled(false);
    // Once disabled, even a single finger past the slop is not intercepted.
    assertFalse(behavior.onInterceptTouchEvent(parent, sheet, event(MotionEvent.ACTION_MOVE, 200 + slop, 1)));
  }

  /**
   * Builds an event with the given pointer count, pointers 50 px apart on x starting at 10 and all
   * at height y, each with its index as pointer id.
   */
  private static MotionEvent event(int action, float y, int pointers) {
    long now = SystemClock.uptimeMillis();
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
    for (int i = 0; i < pointers; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = 10 + i * 50;
      coords[i].y = y;
    }
    return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }
}
