/*
 * Feeds AdvertSessionManager the calls a player would make (break updates, advert and timeline
 * playheads, errors, release) and checks both the session it keeps and the events an Ads.Recorder
 * listener collects. Events are read only after Ads.idleMain, while session queries are read
 * straight away. The expected numbers fit a first break at 10 s lasting 30 s and a second at 100 s
 * lasting 20 s.
 */
package com.alletec.doris.common.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakArrayBuilder;
import com.alletec.doris.common.ad.sdk.AdvertBuilders.BreakBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertSessionManagerTest {

  private AdvertSessionManager manager;
  private Ads.Recorder recorder;

  @Before
  public void setUp() {
    // Both flags off; the last test shows that setting either one makes the seekbar equal to the
    // timeline.
    manager = new AdvertSessionManager(false, false);
    recorder = new Ads.Recorder();
    manager.addEventListener(recorder);
  }

  @Test
  public void breaksAndPlayheadsBecomeListenerCallbacks() {
    manager.onAnalyticUpdate(null, null, Ads.twoBreaks());
    // Enters the first break at its start; the next call moves 15 s into it, which the expected
    // list shows as ad-1 ending and ad-2 starting.
    manager.onAdvertPlayheadUpdate(10_000, 0, 0);
    manager.onAdvertPlayheadUpdate(10_000, 15_000, 0);
    manager.onAnalyticUpdate(null, null, manager.getSession().getAdvertBreaks());
    Ads.idleMain();

    // The empty markers come ahead of anything sent in this test, and the error test drains the
    // same early output before asserting; the last entry shows the first marker flagged once its
    // break has ended.
    assertEquals(Arrays.asList(
        "markers [] []",
        "markers [10000, 70000] [false, false]",
        "analyticUpdate 2",
        "breakStart 10000",
        "advertStart ad-1 1/2",
        "tracking start",
        "position ad-1 0",
        "advertEnd ad-1",
        "advertStart ad-2 2/2",
        "tracking start",
        "position ad-2 0",
        "advertEnd ad-2",
        "breakEnd 10000",
        "markers [10000, 70000] [true, false]"), recorder.take());
  }

  @Test
  public void playheadsOutsideAnyAdvertChangeNothing() {
    manager.onAnalyticUpdate(null, null, Ads.twoBreaks());
    Ads.idleMain();
    recorder.take();

    // Neither call lands inside an advert: 50 s is not a break start, and 31 s into the 10 s break
    // is past its 30 s length.
    manager.onAdvertPlayheadUpdate(50_000, 0, 0);
    manager.onAdvertPlayheadUpdate(10_000, 31_000, 0);
    Ads.idleMain();

    assertTrue(recorder.take().isEmpty());
    assertEquals(null, manager.getSession().getCurrentAdInfo());
  }

  @Test
  public void endedBreaksAreDroppedOnTimelinePlayheads() {
    manager.onAnalyticUpdate(null, null, Ads.twoBreaks());
    Ads.idleMain();
    recorder.take();

    // 40 s is exactly where the first break ends, so it is kept; one millisecond later it is
    // dropped and listeners get the shorter list.
    manager.onTimelinePlayheadUpdate(40_000);
    Ads.idleMain();
    assertEquals(2, manager.getSession().getBreakCount());
    assertTrue(recorder.take().isEmpty());

    manager.onTimelinePlayheadUpdate(40_001);
    Ads.idleMain();
    assertEquals(1, manager.getSession().getBreakCount());
    assertEquals(100_000, manager.getSession().getAdvertBreaks()[0].startMs);
    assertTrue(recorder.take().contains("analyticUpdate 1"));
  }

  @Test
  public void breakUpdatesReplaceSameStartsDropEarlierOnesAndClearWhenEmpty() {
    AdvertBreak[] first = Ads.twoBreaks();
    manager.onAnalyticUpdate(null, null, first);

    BreakArrayBuilder update = new BreakArrayBuilder(2);
    update.appendAdvertBreak(new BreakBuilder(1).setStartMs(100_000).setDurationMs(25_000)
        .appendBreakClip(Ads.clip("ad-4", 0, 25_000)));
    update.appendAdvertBreak(new BreakBuilder(1).setStartMs(200_000).setDurationMs(10_000)
        .appendBreakClip(Ads.clip("ad-5", 0, 10_000)));
    AdvertBreak[] second = update.build();
    // The update's break at 100 s replaces the old one with that start, and the old break at 10 s,
    // earlier than anything in the update, is not kept.
    manager.onAnalyticUpdate(null, null, second);

    AdvertBreak[] breaks = manager.getSession().getAdvertBreaks();
    assertEquals(2, breaks.length);
    assertSame(second[0], breaks[0]);
    assertNotSame(first[1], breaks[0]);
    assertSame(second[1], breaks[1]);

    manager.onAnalyticUpdate(null, null, new AdvertBreak[0]);
    assertEquals(0, manager.getSession().getBreakCount());
  }

  @Test
  public void aShorterUpdateKeepsTheOldBreaksAfterIt() {
    AdvertBreak[] first = Ads.twoBreaks();
    manager.onAnalyticUpdate(null, null, first);
    Ads.idleMain();
    recorder.take();

    BreakArrayBuilder update = new BreakArrayBuilder(1);
    update.appendAdvertBreak(new BreakBuilder(1).setStartMs(10_000).setDurationMs(6_000)
        .appendBreakClip(Ads.clip("ad-6", 0, 6_000)));
    AdvertBreak[] second = update.build();
    // Replacing the 30 s break with a 6 s one moves the second marker to 100 000 - 6 000 = 94 000
    // on the seekbar, while the old second break stays as it was.
    manager.onAnalyticUpdate(null, null, second);
    Ads.idleMain();

    AdvertBreak[] breaks = manager.getSession().getAdvertBreaks();
    assertEquals(2, breaks.length);
    assertSame(second[0], breaks[0]);
    assertSame(first[1], breaks[1]);
    assertEquals(List.of("markers [10000, 94000] [false, false]", "analyticUpdate 2"),
        recorder.take());
  }

  @Test
  public void sessionErrorsReachTheListenersAndNothingFollowsRelease() {
    Ads.idleMain();
    recorder.take();
    manager.onAnalyticError(AdvertSessionManager.SessionError.TIMEOUT);
    Ads.idleMain();
    assertEquals(List.of("sessionError TIMEOUT"), recorder.take());

    manager.onAnalyticUpdate(null, null, Ads.twoBreaks());
    // Release clears the breaks and holds back the events of the update just before it, as well as
    // anything sent after it.
    manager.onPlayerRelease();
    manager.onAdvertPlayheadUpdate(10_000, 0, 0);
    manager.onAnalyticError(AdvertSessionManager.SessionError.PARSING_ERROR);
    Ads.idleMain();

    assertTrue(recorder.take().isEmpty());
    assertEquals(0, manager.getSession().getBreakCount());
  }

  @Test
  public void seekbarLeavesOutTheBreaksOfVod() {
    manager.onAnalyticUpdate(null, null, Ads.twoBreaks());
    AdvertSession session = manager.getSession();

    // 50 s lies after the 30 s first break, so 30 s come off; 110 s lies inside the second break
    // and maps to its marker at 70 s; 25 s inside the first maps to 10 s.
    assertEquals(20_000, session.scaleTimelineToSeekbarMs(50_000));
    assertEquals(70_000, session.scaleTimelineToSeekbarMs(110_000));
    assertEquals(10_000, session.scaleTimelineToSeekbarMs(25_000));
    assertEquals(5_000, session.scaleSeekbarToTimelineMs(5_000));
    // Going back, 10 s on the seekbar (the first marker) lands at the first break's end, 40 s, and
    // 70 s lands at the second break's end, 120 s.
    assertEquals(40_000, session.scaleSeekbarToTimelineMs(10_000));
    assertEquals(120_000, session.scaleSeekbarToTimelineMs(70_000));
  }

  @Test
  public void seekbarIsTheTimelineForLiveOrWhenAdsAreExcluded() {
    for (AdvertSessionManager other : new AdvertSessionManager[] {
        new AdvertSessionManager(true, false), new AdvertSessionManager(false, true)}) {
      other.onAnalyticUpdate(null, null, Ads.twoBreaks());
      assertEquals(50_000, other.getSession().scaleTimelineToSeekbarMs(50_000));
      assertEquals(50_000, other.getSession().scaleSeekbarToTimelineMs(50_000));
    }
  }
}
