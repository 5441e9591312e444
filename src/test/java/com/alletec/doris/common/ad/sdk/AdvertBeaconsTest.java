/*
 * Tests that an ad session sends its tracking beacons to a local mock web server: on progress
 * through an advert, on player events, when one URL fails, and after release. Each test loads one
 * 10 s advert whose beacon URLs all point at the server, drives the manager, then reads the
 * requests in arrival order and the Recorder's main-thread callbacks.
 */
package com.alletec.doris.common.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakArrayBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.ClickThroughBuilder;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager.AnalyticEvent;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager.PlayerEvent;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdvertBeaconsTest {

  private final MockWebServer server = new MockWebServer();
  private final Ads.Recorder recorder = new Ads.Recorder();
  private final List<Throwable> undelivered = new CopyOnWriteArrayList<>();
  private AdvertSessionManager manager;

  @Before
  public void setUp() throws IOException {
    // One beacon thread, so the requests arrive in the order they were fired.
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
    // Collects errors RxJava could not deliver, such as a failure after disposal;
    // releaseStopsAllBeacons expects none.
    RxJavaPlugins.setErrorHandler(undelivered::add);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Any path containing "broken" gets 404 and every other path 200, so one URL per test can
        // fail.
        return new MockResponse().setResponseCode(request.getPath().contains("broken") ? 404 : 200);
      }
    });
    server.start();
    manager = new AdvertSessionManager(false, false);
    manager.addEventListener(recorder);
    manager.onAnalyticUpdate(null, null, oneTrackedBreak());
  }

  @After
  public void tearDown() throws IOException {
    // Puts the default schedulers and error handler back, since RxJavaPlugins is global.
    RxJavaPlugins.reset();
    server.shutdown();
  }

  @Test
  public void progressFiresEachEventsUrlsOnceInOrder() throws Exception {
    // 0, 2,500, 5,000, 7,500 and 10,000 are the start and each quarter of the 10,000 ms advert;
    // 10,000 is sent twice to show complete fires once.
    for (long position : new long[] {0, 2_500, 5_000, 7_500, 10_000, 10_000}) {
      manager.onAdvertPlayheadUpdate(10_000, 0, position);
    }

    assertEquals(Arrays.asList("/creativeView", "/impression", "/start", "/start-2",
        "/broken", "/firstQuartile", "/midpoint", "/thirdQuartile", "/complete"), paths(9));
    // No further request within 200 ms: the repeated 10,000 sent nothing.
    assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    Ads.awaitMain(() -> recorder.events.contains("tracking complete"));
    // The listener hears start through complete only; creativeView and impression send beacons but
    // no tracking callback.
    assertEquals(Arrays.asList("tracking start", "tracking firstQuartile", "tracking midpoint",
        "tracking thirdQuartile", "tracking complete"), trackingEvents());
  }

  @Test
  public void playerEventsFireTheirBeaconsOnlyWhileAnAdvertIsCurrent() throws Exception {
    manager.onPlayerEvent(PlayerEvent.PAUSE);
    // No advert is current yet, so a pause sends nothing.
    assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));

    manager.onAdvertPlayheadUpdate(10_000, 0, 0);
    // Drains the four requests of the advert's start, so the next read sees only the player
    // events.
    paths(4);
    for (PlayerEvent event : PlayerEvent.values()) {
      manager.onPlayerEvent(event);
    }

    // One beacon per PlayerEvent in declaration order; the last two paths are those of the
    // click-through's click and custom track URLs.
    assertEquals(Arrays.asList("/pause", "/resume", "/mute", "/unmute", "/fullscreen",
        "/exitFullscreen", "/rewind", "/skip", "/click", "/tap"), paths(10));
  }

  @Test
  public void aFailingUrlBecomesATrackingErrorAndTheOthersStillFire() throws Exception {
    manager.onAdvertPlayheadUpdate(10_000, 0, 0);
    manager.onAdvertPlayheadUpdate(10_000, 0, 2_500);

    // The 404 on /broken does not stop the firstQuartile URL after it.
    assertEquals(Arrays.asList("/creativeView", "/impression", "/start", "/start-2",
        "/broken", "/firstQuartile"), paths(6));
    // The error reaches the listener later on the main looper, so it is awaited.
    Ads.awaitMain(() -> !recorder.trackErrors.isEmpty());
    AdvertTrackError error = recorder.trackErrors.get(0);
    assertEquals(server.url("/broken").toString(), error.url);
    assertEquals("firstQuartile", error.eventName);
    assertEquals("ad-1", error.advertInfo.advert.adId);
    assertTrue(error.message.contains("404"));
  }

  @Test
  public void releaseStopsAllBeacons() throws Exception {
    manager.onAdvertPlayheadUpdate(10_000, 0, 0);
    paths(4);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Every response is now a 404 held back one second, so the pause below is still in flight
        // at release.
        return new MockResponse().setResponseCode(404).setHeadersDelay(1, TimeUnit.SECONDS);
      }
    });
    manager.onPlayerEvent(PlayerEvent.PAUSE);
    assertEquals(List.of("/pause"), paths(1));

    manager.onPlayerRelease();
    manager.onPlayerEvent(PlayerEvent.PAUSE);
    // After release neither a player event nor a new quartile sends anything.
    manager.onAdvertPlayheadUpdate(10_000, 0, 5_000);

    // Waits past the one-second delay so the held pause has time to answer.
    assertNull(server.takeRequest(1_500, TimeUnit.MILLISECONDS));
    Ads.idleMain();
    // With the main looper run, the held pause's 404 has produced no tracking error and no
    // undelivered RxJava error.
    assertTrue(recorder.trackErrors.isEmpty());
    assertTrue(undelivered.toString(), undelivered.isEmpty());
  }

  /** One break at 10 s with one advert of 10 s whose every event has a URL on the server. */
  private AdvertBreak[] oneTrackedBreak() {
    AdvertBuilders.BreakClipBuilder clip = Ads.clip("ad-1", 0, 10_000)
        .setClickThrough(new ClickThroughBuilder().setClickThroughUrl("https://example.invalid")
            .setClickTrackUrls(new String[] {url("click")})
            .setCustomTrackUrls(new String[] {url("tap")}));
    // Every analytic event first gets one URL named after it; start and firstQuartile are then
    // given two, fired in array order.
    for (AnalyticEvent event : AnalyticEvent.values()) {
      clip.setAnalytics(event, new String[] {url(event.name())});
    }
    clip.setAnalytics(AnalyticEvent.start, new String[] {url("start"), url("start-2")});
    clip.setAnalytics(AnalyticEvent.firstQuartile, new String[] {url("broken"), url("firstQuartile")});
    BreakArrayBuilder breaks = new BreakArrayBuilder(1);
    breaks.appendAdvertBreak(new BreakBuilder(1).setStartMs(10_000).setDurationMs(10_000)
        .appendBreakClip(clip));
    return breaks.build();
  }

  private String url(String path) {
    return server.url("/" + path).toString();
  }

  private List<String> paths(int count) throws InterruptedException {
    List<String> paths = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
      // A missing request is kept as null, so the assertion shows where the list ran short.
      paths.add(request == null ? null : request.getPath());
    }
    return paths;
  }

  private List<String> trackingEvents() {
    List<String> tracking = new ArrayList<>();
    for (String event : recorder.events) {
      if (event.startsWith("tracking ")) {
        tracking.add(event);
      }
    }
    return tracking;
  }
}
