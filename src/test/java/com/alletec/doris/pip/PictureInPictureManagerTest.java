/*
 * Tests the picture-in-picture singleton against a Robolectric MainActivity whose shadow records
 * every params update and every entry attempt. The manager is attached to a host activity and
 * pushes params carrying auto-enter and a play or pause action. It enters only when all its
 * conditions hold. While in picture-in-picture, it passes control broadcasts and host lifecycle
 * changes to event listeners. The instance is shared, so tearDown resets each flag and detaches
 * it.
 */
package com.alletec.doris.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alletec.doris.entity.VideoType;
import com.torvivel.app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureInPictureManagerTest.ShadowPipActivity.class)
public class PictureInPictureManagerTest {

  /**
   * getInstance gives the shared manager, so without tearDown one test's flags, listener and host
   * would carry into the next.
   */
  private final PictureInPictureManager manager = PictureInPictureManager.getInstance();
  private final List<String> events = new ArrayList<>();
  private final PictureInPictureManager.EventListener listener =
      new PictureInPictureManager.EventListener() {
        @Override
        public void onPictureInPictureModeChanged(boolean inPictureInPictureMode) {
          events.add("mode " + inPictureInPictureMode);
        }

        @Override
        public void onPictureInPicturePauseRequest() {
          events.add("pause");
        }

        @Override
        public void onPictureInPicturePlayRequest() {
          events.add("play");
        }
      };
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void setUp() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    // The device must report the picture-in-picture feature, one of the conditions checked before
    // entering.
    shadowOf(activity.getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    manager.addEventListener(listener);
    manager.attach(activity);
  }

  @After
  public void tearDown() {
    manager.removeEventListener(listener);
    manager.setInPictureInPictureMode(false);
    manager.setFeatureEnabled(false);
    manager.setCanEnterInPictureInPicture(false);
    manager.detach();
  }

  @Test
  public void entersWhenEnabledAndAllowedAndReportsTheModeAndItsControls() {
    manager.setFeatureEnabled(true);
    manager.setCanEnterInPictureInPicture(true);
    manager.requestEnterPictureInPicture();
    assertTrue(activity.isInPictureInPictureMode());

    manager.setInPictureInPictureMode(true);
    manager.updatePlaybackState(true, VideoType.VOD);
    // Control type 2 comes out as a pause request and type 1 as play. The broadcasts are handled
    // only once the main looper idles.
    activity.sendBroadcast(control(2));
    activity.sendBroadcast(control(1));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(List.of("mode true", "pause", "play"), events);
    // Playing VOD gives an enabled Pause action.
    RemoteAction action = lastParams().getActions().get(0);
    assertEquals("Pause", action.getTitle().toString());
    assertTrue(action.isEnabled());
  }

  @Test
  public void attachHoldsTheFirstActivityUntilDetach() {
    Activity other = Robolectric.buildActivity(MainActivity.class).setup().get();

    // A second attach while a host is held is ignored; only detach frees the slot for another
    // activity.
    manager.attach(other);
    assertSame(activity, manager.getHostActivity());

    manager.detach();
    assertNull(manager.getHostActivity());
    manager.attach(other);
    assertSame(other, manager.getHostActivity());
  }

  @Test
  public void autoEnterParamsArePushedOnlyOnARealChange() {
    manager.setFeatureEnabled(true);
    manager.setFeatureEnabled(true);
    assertEquals(2, pushed().size());
    // Auto-enter stays off while entering is not allowed, even with the feature on.
    assertFalse(lastParams().isAutoEnterEnabled());

    manager.setCanEnterInPictureInPicture(true);
    manager.setCanEnterInPictureInPicture(true);
    // The repeated call adds nothing, taking the count from 2 only to 3. Auto-enter turns on once
    // both flags are true.
    assertEquals(3, pushed().size());
    assertTrue(lastParams().isAutoEnterEnabled());

    manager.setFeatureEnabled(false);
    assertEquals(4, pushed().size());
    // Turning the feature off pushes again and clears auto-enter.
    assertFalse(lastParams().isAutoEnterEnabled());
  }

  @Test
  public void entersOnlyWhenEveryConditionHolds() {
    // Each block breaks one condition in turn: feature off, entering not allowed, no system
    // feature, app op ignored, already in picture-in-picture, host finishing. None of them leads
    // to an entry.
    manager.setCanEnterInPictureInPicture(true);
    manager.requestEnterPictureInPicture();
    assertEquals(0, entered());

    manager.setFeatureEnabled(true);
    manager.setCanEnterInPictureInPicture(false);
    manager.requestEnterPictureInPicture();
    assertEquals(0, entered());

    manager.setCanEnterInPictureInPicture(true);
    shadowOf(activity.getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false);
    manager.requestEnterPictureInPicture();
    assertEquals(0, entered());

    shadowOf(activity.getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
    // Sets the picture-in-picture app op to ignored for this package and uid, so the manager's
    // permission check fails.
    shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
        activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
    manager.requestEnterPictureInPicture();
    assertEquals(0, entered());

    shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
        activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
    manager.setInPictureInPictureMode(true);
    manager.requestEnterPictureInPicture();
    assertEquals(0, entered());

    manager.setInPictureInPictureMode(false);
    activity.finish();
    manager.requestEnterPictureInPicture();
    assertEquals(0, entered());
  }

  @Test
  public void theActionIsPauseWhilePlayingPlayOtherwiseAndOffForLive() {
    manager.setFeatureEnabled(true);

    manager.updatePlaybackState(false, VideoType.VOD);
    RemoteAction play = lastParams().getActions().get(0);
    // Not playing gives a single enabled Play action.
    assertEquals(1, lastParams().getActions().size());
    assertEquals("Play", play.getTitle().toString());
    assertTrue(play.isEnabled());

    manager.updatePlaybackState(true, VideoType.LIVE);
    // Live content disables the action even while playing.
    assertFalse(lastParams().getActions().get(0).isEnabled());
  }

  @Test
  public void modeChangesReachListenersOnceAndControlsWorkOnlyInPictureInPicture() {
    manager.setInPictureInPictureMode(true);
    // The repeated true gives no second mode event and registers the control receiver only once.
    manager.setInPictureInPictureMode(true);
    assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());

    manager.setInPictureInPictureMode(false);
    // After leaving picture-in-picture the receiver is gone, so this play broadcast produces no
    // event.
    activity.sendBroadcast(control(1));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(List.of("mode true", "mode false"), events);
    assertEquals(0, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
  }

  @Test
  public void theHostStoppedOrStartedInPictureInPictureAsksToPauseOrPlay() {
    // Outside picture-in-picture, the host's lifecycle produces no requests.
    controller.pause().stop();
    assertTrue(events.isEmpty());

    manager.setInPictureInPictureMode(true);
    // In picture-in-picture, restarting and resuming the host asks to play; pausing and stopping
    // it asks to pause.
    controller.restart().resume().pause().stop();

    assertEquals(List.of("mode true", "play", "pause"), events);
  }

  private static Intent control(int type) {
    // Control broadcasts carry the action "media_control" and an int extra "control_type".
    return new Intent("media_control").putExtra("control_type", type);
  }

  private List<PictureInPictureParams> pushed() {
    // The shadow installed through Config holds the list; Shadow.extract reaches it from the
    // activity.
    return ((ShadowPipActivity) Shadow.extract(activity)).pushed;
  }

  private PictureInPictureParams lastParams() {
    return pushed().get(pushed().size() - 1);
  }

  private int entered() {
    return ((ShadowPipActivity) Shadow.extract(activity)).entered;
  }

  /** Keeps the picture-in-picture params an activity is given, and counts its entries. */
  @Implements(Activity.class)
  public static class ShadowPipActivity extends ShadowActivity {
    final List<PictureInPictureParams> pushed = new ArrayList<>();
    int entered;

    @Implementation
    protected void setPictureInPictureParams(PictureInPictureParams params) {
      pushed.add(params);
    }

    @Override
    @Implementation
    protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
      // Counts each attempt, then defers to ShadowActivity so that isInPictureInPictureMode
      // reflects the entry.
      entered++;
      return super.enterPictureInPictureMode(params);
    }
  }
}
