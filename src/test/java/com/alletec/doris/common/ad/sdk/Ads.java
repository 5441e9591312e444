/*
 * Shared fixtures for the ad session tests: builds break arrays through AdvertBuilders, runs
 * Robolectric's main looper until a condition holds, and records listener callbacks as strings.
 * Recorder fails any callback that arrives off the main looper, so the tests also check which
 * thread events come on.
 */
package com.alletec.doris.common.ad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakArrayBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakClipBuilder;
import com.alletec.doris.common.ad.sdk.AdvertSession.AdvertInfo;
import com.alletec.doris.common.ad.sdk.AdvertSession.AdvertMarkers;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager.AnalyticEvent;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager.SessionError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test data and a recording listener for the ad session tests. */
final class Ads {

  /** A break at 10 s of 30 s with adverts of 15 s at 0 and 15 s, and one at 100 s of 20 s. */
  static AdvertBreak[] twoBreaks() {
    BreakArrayBuilder breaks = new BreakArrayBuilder(2);
    // Clip starts are relative to their break: ad-2 begins 15,000 ms into the pre break, at 25,000
    // ms of the stream, and the two 15,000 ms clips fill its 30,000 ms.
    breaks.appendAdvertBreak(new BreakBuilder(2).setBreakId("pre").setStartMs(10_000)
        .setDurationMs(30_000)
        .appendBreakClip(clip("ad-1", 0, 15_000))
        .appendBreakClip(clip("ad-2", 15_000, 15_000)));
    // The count given to each builder matches the clips or breaks appended to it.
    breaks.appendAdvertBreak(new BreakBuilder(1).setBreakId("mid").setStartMs(100_000)
        .setDurationMs(20_000)
        .appendBreakClip(clip("ad-3", 0, 20_000)));
    return breaks.build();
  }

  static BreakClipBuilder clip(String adId, long startInBreakMs, long durationMs) {
    return new BreakClipBuilder().setAdId(adId).setStartInBreakMs(startInBreakMs)
        .setDurationMs(durationMs);
  }

  /** Runs the main looper until the condition holds, for up to five seconds. */
  static void awaitMain(BooleanSupplier condition) throws InterruptedException {
    // 500 tries with a 10 ms sleep give roughly five seconds, plus the time spent idling.
    for (int tries = 0; tries < 500; tries++) {
      // Runs the tasks queued on the main looper first, so callbacks posted there happen before
      // the check.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("timed out");
  }

  static void idleMain() {
    // Runs what is already queued on the main looper once, without waiting for more.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Writes each callback as a line, with the thread it came on checked. */
  static final class Recorder implements AdvertSessionManager.EventListener {
    /**
     * Plain lists; each callback writes to them only after add has checked it is on the main
     * thread.
     */
    final List<String> events = new ArrayList<>();
    final List<AdvertTrackError> trackErrors = new ArrayList<>();

    private void add(String event) {
      // Compares loopers, so any thread other than the main one, with or without a looper, throws.
      if (Looper.myLooper() != Looper.getMainLooper()) {
        throw new AssertionError(event + " off the main thread");
      }
      events.add(event);
    }

    @Override
    public void onAdvertMarkersUpdate(AdvertMarkers markers, AdvertSession session) {
      add("markers " + Arrays.toString(markers.breakTimesMs) + " "
          + Arrays.toString(markers.breakStates));
    }

    @Override
    public void onAdvertStart(AdvertInfo info, AdvertSession session) {
      // Records index and count as index/count, so a test checks both in one string.
      add("advertStart " + info.advert.adId + " " + info.adIndexInBreak + "/" + info.adCountInBreak);
    }

    @Override
    public void onAdvertEnd(AdvertInfo info, AdvertSession session) {
      add("advertEnd " + info.advert.adId);
    }

    @Override
    public void onAdBreakStart(String breakUid, AdvertSession session) {
      add("breakStart " + breakUid);
    }

    @Override
    public void onAdBreakEnd(String breakUid, AdvertSession session) {
      add("breakEnd " + breakUid);
    }

    @Override
    public void onAnalyticUpdate(AdvertSession session) {
      add("analyticUpdate " + session.getBreakCount());
    }

    @Override
    public void onSessionError(SessionError error, AdvertSession session) {
      add("sessionError " + error);
    }

    @Override
    public void onTrackingEvent(AnalyticEvent event, AdvertSession session) {
      add("tracking " + event);
    }

    @Override
    public void onTrackingError(AdvertTrackError error, AdvertSession session) {
      add("trackingError " + error.eventName);
      // Also keeps the error itself, so tests can read its URL, event name, advert and message.
      trackErrors.add(error);
    }

    @Override
    public void onAdPositionUpdate(long positionMs, AdvertInfo info, AdvertSession session) {
      add("position " + info.advert.adId + " " + positionMs);
    }

    List<String> take() {
      // Copies then clears, so each call returns only the events since the last call.
      List<String> taken = new ArrayList<>(events);
      events.clear();
      return taken;
    }
  }

  private Ads() {
  }
}
