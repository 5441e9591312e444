/*
 * Hosts DorisAdOverlayView in a Robolectric activity and checks what it shows: the ad countdown,
 * the skip countdown and label, the ad-choices icon fetched from a MockWebServer, the
 * picture-in-picture and enabled states, and the reset done by hide. It also checks that clicks
 * and touches reach its Listener. Every overlay comes from the overlay helper, which adds it to
 * the parent, sets a recording listener, then enables and shows it. Text and visibility are
 * asserted after idling the main looper, since only then do the overlay's updates appear.
 */
package com.alletec.doris.common.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletec.doris.common.ad.AdGlobalSettings;
import com.alletec.doris.common.ad.R;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.VastIconBuilder;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DorisAdOverlayViewTest {

  /**
   * Serves the icon image; its request count tells whether the overlay tried to load the icon.
   */
  private final MockWebServer server = new MockWebServer();
  /**
   * Names of listener callbacks in the order they fire.
   */
  private final List<String> clicks = new ArrayList<>();
  private FrameLayout parent;

  @Before
  public void setUp() throws IOException {
    server.start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    parent = new FrameLayout(activity);
    activity.setContentView(parent);
  }

  @After
  public void tearDown() throws IOException {
    server.shutdown();
  }

  @Test
  public void showsCountdownSkipAndTheAdChoicesIconThatHidesOnClick() throws Exception {
    // A real PNG, so the response decodes and the image view gets a drawable.
    server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
    DorisAdOverlayView overlay = overlay(null);

    overlay.setSkipOffset(30_000, 20_000);
    // Offset and duration 0: the icon is due from the start, and a zero duration does not hide it
    // here.
    overlay.setAdChoicesIcon(icon(0, 0));
    // With a 30 s ad, 12.4 s left means 17.6 s played; the 20 s skip offset is 2.4 s away, shown
    // as 2s, and the remaining time reads 0:12.
    overlay.updateAdsProgress(2, 3, 12_400);
    idle();

    assertEquals(View.VISIBLE, overlay.getVisibility());
    assertShown(overlay, R.id.doris_ad_countdown_text, "Ad 2 of 3 : (0:12)");
    assertShown(overlay, R.id.doris_ad_skip_countdown_text, "Skip in 2s");
    assertEquals(View.GONE, view(overlay, R.id.doris_ad_skip_text).getVisibility());
    View adChoices = overlay.findViewById(R.id.component_ad_choices);
    assertEquals(View.VISIBLE, adChoices.getVisibility());
    assertEquals("/icon.png", server.takeRequest().getPath());
    ImageView image = adChoices.findViewById(R.id.image_view_ad_choices);
    awaitMain(() -> image.getDrawable() != null);

    // The click reports to the listener and hides the icon for good: the next progress update
    // neither shows it again nor fetches it a second time.
    adChoices.performClick();
    overlay.updateAdsProgress(2, 3, 13_400);
    idle();

    assertEquals(List.of("adChoices"), clicks);
    assertEquals(View.GONE, adChoices.getVisibility());
    assertEquals(1, server.getRequestCount());
  }

  @Test
  public void countdownRoundsToSecondsAndHidesForLiveWhenAdUiIsHidden() {
    DorisAdOverlayView overlay = overlay(null);
    // 65.4 s left reads 1:05.
    overlay.updateAdsProgress(2, 3, 65_400);
    idle();
    assertShown(overlay, R.id.doris_ad_countdown_text, "Ad 2 of 3 : (1:05)");

    DorisAdOverlayView live = overlay(new AdGlobalSettings.Builder().setHideAdUiElements(true).build());
    // With ad UI hidden, a live stream keeps the countdown invisible.
    live.setIsLive(true);
    live.updateAdsProgress(1, 1, 5_000);
    idle();
    assertEquals(View.INVISIBLE, view(live, R.id.doris_ad_countdown_text).getVisibility());
  }

  @Test
  public void skipShowsItsLabelOnceDueAndNothingForANegativeOffset() {
    // Labels in the order learn-more, ad, of, skip-in, skip, as the assertions below read them
    // back.
    AdLabels labels = new AdLabels("Why?", "Annonce", "sur", "Passer dans", "Passer");
    DorisAdOverlayView overlay = overlay(new AdGlobalSettings.Builder().setAdLabels(labels).build());

    overlay.setSkipOffset(30_000, 20_000);
    // 5 s left of 30 s is 25 s played, past the 20 s offset, so the skip label replaces its
    // countdown.
    overlay.updateAdsProgress(1, 2, 5_000);
    idle();
    assertShown(overlay, R.id.doris_ad_skip_text, "Passer");
    assertEquals(View.GONE, view(overlay, R.id.doris_ad_skip_countdown_text).getVisibility());
    assertShown(overlay, R.id.doris_ad_countdown_text, "Annonce 1 sur 2 : (0:05)");
    assertEquals("Why?", view(overlay, R.id.doris_ad_learn_more_text).getText().toString());

    // 15 s played leaves 5 s to the offset.
    overlay.updateAdsProgress(1, 2, 15_000);
    idle();
    assertShown(overlay, R.id.doris_ad_skip_countdown_text, "Passer dans 5s");

    // A negative skip offset hides both skip views.
    overlay.setSkipOffset(30_000, -1);
    overlay.updateAdsProgress(1, 2, 15_000);
    idle();
    assertEquals(View.GONE, view(overlay, R.id.doris_ad_skip_text).getVisibility());
    assertEquals(View.GONE, view(overlay, R.id.doris_ad_skip_countdown_text).getVisibility());
  }

  @Test
  public void adChoicesFollowItsOffsetAndDurationAndTheSetting() {
    DorisAdOverlayView overlay = overlay(null);
    View adChoices = overlay.findViewById(R.id.component_ad_choices);
    overlay.setSkipOffset(30_000, -1);

    // 25 s remain, less than the offset of 26 s: not loaded.
    overlay.setAdChoicesIcon(icon(26_000, 10_000));
    overlay.updateAdsProgress(1, 1, 5_000);
    idle();
    assertEquals(View.GONE, adChoices.getVisibility());

    // More than offset + duration remain: hidden, and the icon is forgotten.
    overlay.setAdChoicesIcon(icon(5_000, 10_000));
    overlay.updateAdsProgress(1, 1, 5_000);
    // Played time drops to 10 s, inside the 5–15 s window, yet the icon stays hidden because the
    // update before had already discarded it.
    overlay.updateAdsProgress(1, 1, 20_000);
    idle();
    assertEquals(View.GONE, adChoices.getVisibility());
    assertEquals(0, server.getRequestCount());

    DorisAdOverlayView disabled =
        overlay(new AdGlobalSettings.Builder().setWhyThisAdIconEnabled(false).build());
    disabled.setSkipOffset(30_000, -1);
    disabled.setAdChoicesIcon(icon(0, 0));
    disabled.updateAdsProgress(1, 1, 5_000);
    idle();
    assertEquals(View.GONE, disabled.findViewById(R.id.component_ad_choices).getVisibility());
  }

  @Test
  public void clicksAndTouchesReachTheListener() {
    DorisAdOverlayView overlay = overlay(null);

    view(overlay, R.id.doris_ad_learn_more_text).performClick();
    view(overlay, R.id.doris_ad_skip_text).performClick();
    long now = SystemClock.uptimeMillis();
    // The down and up pair yields one touch entry in the expected list.
    overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

    assertEquals(List.of("learnMore", "skip", "touch"), clicks);
  }

  @Test
  public void pictureInPictureHidesAndLeavingShowsOnlyWhileEnabled() {
    DorisAdOverlayView overlay = overlay(null);

    // Showing while in picture-in-picture keeps the overlay gone; leaving picture-in-picture shows
    // it again.
    overlay.onPictureInPictureModeChanged(true);
    overlay.show();
    idle();
    assertEquals(View.GONE, overlay.getVisibility());

    overlay.onPictureInPictureModeChanged(false);
    idle();
    assertEquals(View.VISIBLE, overlay.getVisibility());

    // Once hidden and disabled, going through picture-in-picture does not bring the overlay back.
    overlay.hide();
    overlay.setOverlayEnabled(false);
    overlay.onPictureInPictureModeChanged(true);
    overlay.onPictureInPictureModeChanged(false);
    idle();
    assertEquals(View.GONE, overlay.getVisibility());
  }

  @Test
  public void hideResetsEveryPart() {
    DorisAdOverlayView overlay = overlay(null);
    overlay.setSkipOffset(30_000, 20_000);
    overlay.showLearnMoreText(true);
    overlay.updateAdsProgress(1, 1, 12_000);
    idle();

    overlay.hide();
    idle();

    assertEquals(View.GONE, overlay.getVisibility());
    assertEquals(View.GONE, view(overlay, R.id.doris_ad_learn_more_text).getVisibility());
    // Hide leaves the countdown invisible while every other part is gone.
    assertEquals(View.INVISIBLE, view(overlay, R.id.doris_ad_countdown_text).getVisibility());
    assertEquals(View.GONE, view(overlay, R.id.doris_ad_skip_text).getVisibility());
    assertEquals(View.GONE, view(overlay, R.id.doris_ad_skip_countdown_text).getVisibility());
    assertEquals(View.GONE, overlay.findViewById(R.id.component_ad_choices).getVisibility());
  }

  /** An overlay as its caller makes one: added to the player's view, enabled and shown. */
  private DorisAdOverlayView overlay(AdGlobalSettings settings) {
    // A null settings object gives the English labels asserted in the other tests.
    DorisAdOverlayView overlay = new DorisAdOverlayView(true, parent, settings);
    parent.addView(overlay);
    overlay.setListener(new DorisAdOverlayView.Listener() {
      @Override
      public void onLearnMoreClick(View v) {
        clicks.add("learnMore");
      }

      @Override
      public void onSkipClick(View v) {
        clicks.add("skip");
      }

      @Override
      public void onAdChoicesClick(View v) {
        clicks.add("adChoices");
      }

      @Override
      public void onTouch(View v, MotionEvent event) {
        clicks.add("touch");
      }
    });
    overlay.setOverlayEnabled(true);
    overlay.show();
    idle();
    return overlay;
  }

  private AdvertBreakClip.VastIcon icon(long offsetMs, long durationMs) {
    // Width and height are nonzero so the builder keeps the icon; the resource URL points at the
    // mock server, whose request path the first test checks.
    return new VastIconBuilder().setWidth(20).setHeight(10).setxPosition("left")
        .setyPosition("top").setOffsetMs(offsetMs).setDurationMs(durationMs)
        .setResourceUrl(server.url("/icon.png").toString()).build();
  }

  /**
   * Encodes a blank 4x4 bitmap as PNG bytes for the mock server to return.
   */
  private static byte[] png() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private static TextView view(View overlay, int id) {
    return overlay.findViewById(id);
  }

  private static void assertShown(View overlay, int id, String text) {
    TextView view = view(overlay, id);
    assertEquals(View.VISIBLE, view.getVisibility());
    assertEquals(text, view.getText().toString());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void awaitMain(BooleanSupplier condition) throws InterruptedException {
    // The image arrives asynchronously over HTTP, so this polls up to 500 times, sleeping 10 ms
    // and running main-looper tasks between checks, about 5 s in all before the final assertion
    // fails.
    for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(condition.getAsBoolean());
  }
}
