/*
 * Exercises the live cue-point manager against a fake live player whose position moves with
 * Robolectric's clock. Breaks are announced with wall-clock start and end times in microseconds,
 * which the manager maps into the player's window. It prepares each cue point 7.5 s ahead of its
 * start, then enters and exits it as playback reaches the start and end. Each logged event carries
 * the player position, so "prepare cue-1 30s at 52.5" shows when the manager acted.
 */
package com.alletec.doris.ext.imacsailive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.exoplayer.ExoPlayer;

import com.alletec.doris.DorisPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveCuePointManagerTest {

  /** The window's start, as wall-clock milliseconds. */
  private static final long WINDOW_MS = 1_700_000_000_000L;

  private final List<String> events = new ArrayList<>();
  private LivePlayer player;
  private LiveCuePointManager manager;

  @Before
  public void setUp() {
    player = new LivePlayer(new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build());
    manager = new LiveCuePointManager(player);
    manager.addListener(new LiveCuePointManager.Listener() {
      @Override
      public void onCuePointPrepareEvent(String id, long durationUs, boolean forceRestart) {
        // The duration arrives in microseconds and is logged in whole seconds, so 30_000_000 shows
        // as 30s.
        events.add("prepare " + id + " " + durationUs / 1_000_000 + "s at " + player.positionS());
      }

      @Override
      public void onCuePointEnterEvent(String id) {
        events.add("enter " + id + " at " + player.positionS());
      }

      @Override
      public void onCuePointExitEvent(String id) {
        events.add("exit " + id + " at " + player.positionS());
      }
    });
  }

  @After
  public void tearDown() {
    manager.release();
    player.exoPlayer.release();
  }

  @Test
  public void preparesEntersAndExitsACuePoint() {
    player.seek(50_000);
    manager.startLiveAds("break-1", wallUs(60_000), 30_000_000);
    play(20_000);
    // Sent when the playhead is at 70 s, inside the break, to set its end at 85 s.
    manager.endLiveAds("break-1", wallUs(85_000));
    play(20_000);

    assertEquals(Arrays.asList("prepare cue-1 30s at 52.5", "enter cue-1 at 60.0",
        "exit cue-1 at 85.0"), events);
  }

  @Test
  public void withNoEndItExitsAtThePlannedEndOnceTheLiveEdgeReachesIt() {
    player.seek(55_000);
    player.liveEdgeAheadMs = 10_000;
    manager.startLiveAds("break-1", wallUs(60_000), 30_000_000);
    // Plays from 55 s to 82 s. With the live edge 10 s ahead, the edge reached the planned end of
    // 60 + 30 = 90 s when the playhead was at 80 s.
    play(27_000);
    // The live edge passed the planned end at 80 s of playback, which fixed the end: a later one
    // is too late.
    manager.endLiveAds("break-1", wallUs(85_000));
    play(10_000);

    // Prepare fires at once at 55 s because the start is already within the 7.5 s lead.
    assertEquals(Arrays.asList("prepare cue-1 30s at 55.0", "enter cue-1 at 60.0",
        "exit cue-1 at 90.0"), events);
  }

  @Test
  public void cuePointsRunOneAtATimeInOrderAndOverlapsAreIgnored() {
    player.seek(50_000);
    manager.startLiveAds("break-1", wallUs(60_000), 10_000_000);
    manager.endLiveAds("break-1", wallUs(70_000));
    // Starts at 65 s, inside break-1, so it is dropped. The later call that also starts at 80 s is
    // dropped too.
    manager.startLiveAds("overlapping", wallUs(65_000), 10_000_000);
    manager.startLiveAds("break-2", wallUs(80_000), 10_000_000);
    manager.startLiveAds("same start", wallUs(80_000), 10_000_000);
    manager.endLiveAds("break-2", wallUs(90_000));
    play(50_000);

    // Break-2 surfaces as cue-3. It is prepared at 72.5 s, after cue-1 has exited.
    assertEquals(Arrays.asList("prepare cue-1 10s at 52.5", "enter cue-1 at 60.0",
        "exit cue-1 at 70.0", "prepare cue-3 10s at 72.5", "enter cue-3 at 80.0",
        "exit cue-3 at 90.0"), events);
  }

  @Test
  public void aCuePointWhoseAdsFailedExitsAtOnceOrIsNeverEntered() {
    player.seek(55_000);
    manager.addListener(new LiveCuePointManager.Listener() {
      @Override
      public void onCuePointPrepareEvent(String id, long durationUs, boolean forceRestart) {
        manager.updateCuePointState(id, 4);
      }

      @Override
      public void onCuePointEnterEvent(String id) {
      }

      @Override
      public void onCuePointExitEvent(String id) {
      }
    });
    manager.startLiveAds("break-1", wallUs(60_000), 10_000_000);
    manager.endLiveAds("break-1", wallUs(70_000));
    play(20_000);
    // With state 4 set during prepare, the cue point is still entered at 60 s but exits at the
    // same instant.
    assertEquals(Arrays.asList("prepare cue-1 10s at 55.0", "enter cue-1 at 60.0",
        "exit cue-1 at 60.0"), events);

    events.clear();
    manager.startLiveAds("break-2", wallUs(100_000), 10_000_000);
    manager.pause();
    // The playhead is at 75 s here, so state 4 is set before cue-2 is prepared. The playhead then
    // passes 100 s and 110 s with no event.
    manager.updateCuePointState("cue-2", 4);
    manager.resume();
    play(60_000);
    assertEquals(List.of(), events);
  }

  @Test
  public void pauseStopsTheTimersAndResumeGoesOnWithTheCuePointItWasIn() {
    player.seek(50_000);
    manager.startLiveAds("break-1", wallUs(60_000), 10_000_000);
    manager.endLiveAds("break-1", wallUs(70_000));
    manager.pause();
    // While paused, the playhead moves from 50 s to 55 s, past the 52.5 s prepare point, yet
    // nothing fires.
    play(5_000);
    assertEquals(List.of(), events);

    // On resume, the missed prepare fires at once at 55 s. The second pause, from 62 s to 67 s,
    // falls inside the cue point, and the exit still comes at 70 s.
    manager.resume();
    play(7_000);
    manager.pause();
    play(5_000);
    manager.resume();
    play(5_000);

    assertEquals(Arrays.asList("prepare cue-1 10s at 55.0", "enter cue-1 at 60.0",
        "exit cue-1 at 70.0"), events);
  }

  @Test
  public void resumingPastTheStartOfAForgottenCuePointSkipsIt() {
    player.seek(50_000);
    manager.startLiveAds("break-1", wallUs(60_000), 10_000_000);
    manager.pause();
    // The playhead moves from 50 s to 65 s while paused, past the 60 s start of a break that has
    // no end yet.
    play(15_000);
    manager.resume();
    play(10_000);

    assertEquals(List.of(), events);
  }

  @Test
  public void seeksIntoACuePointLandOnItsStartAndNegativesAreClamped() {
    manager.startLiveAds("break-1", wallUs(60_000), 30_000_000);
    manager.endLiveAds("break-1", wallUs(90_000));

    // Positions are milliseconds. A target inside the 60 s to 90 s break moves to its start;
    // targets outside it stay as they are; a negative target becomes 0.
    assertEquals(60_000, manager.adjustSeekPosition(75_000));
    assertEquals(60_000, manager.adjustSeekPosition(60_000));
    assertEquals(95_000, manager.adjustSeekPosition(95_000));
    assertEquals(30_000, manager.adjustSeekPosition(30_000));
    assertEquals(0, manager.adjustSeekPosition(-5_000));
  }

  @Test
  public void adMarkersAreRelativeToTheWindowAndOnlyRebuiltOnChange() {
    // Starts 10 s before the window, so it gets no marker.
    manager.startLiveAds("break-1", wallUs(-10_000), 30_000_000);
    manager.endLiveAds("break-1", wallUs(20_000));
    manager.startLiveAds("break-2", wallUs(60_000), 30_000_000);
    manager.endLiveAds("break-2", wallUs(90_000));
    manager.startLiveAds("break-3", wallUs(120_000), 30_000_000);
    // Only cue-3 is given state 3, and its marker is the one reported as played.
    manager.updateCuePointState("cue-3", 3);

    LiveCuePointManager.LiveAdMarkers markers = manager.getAdMarkers();
    assertArrayEquals(new long[] {60_000, 120_000}, markers.timesMs);
    assertArrayEquals(new boolean[] {false, true}, markers.playedStates);

    player.windowStartMs = WINDOW_MS + 2_000;
    // Moving the window start by 2 s alone gives null. The state update that follows yields
    // markers shifted 2 s earlier.
    assertNull(manager.getAdMarkers());
    manager.updateCuePointState("cue-2", 4);
    assertArrayEquals(new long[] {58_000, 118_000}, manager.getAdMarkers().timesMs);

    player.windowStartMs = WINDOW_MS + 5_000;
    // A further 3 s shift yields markers with no state update, now 5 s earlier than the first set.
    assertArrayEquals(new long[] {55_000, 115_000}, manager.getAdMarkers().timesMs);
  }

  @Test
  public void releaseStopsEverything() {
    player.seek(50_000);
    manager.startLiveAds("break-1", wallUs(60_000), 10_000_000);
    manager.release();
    play(30_000);

    assertEquals(List.of(), events);
  }

  /**
   * Converts an offset in milliseconds from the window start into wall-clock microseconds, the
   * unit the manager takes for break times.
   */
  private static long wallUs(long windowOffsetMs) {
    return (WINDOW_MS + windowOffsetMs) * 1_000;
  }

  /** Plays on for the given time, with the main looper and its clock in 100 ms steps. */
  private static void play(long ms) {
    // Stepping 100 ms at a time lets the manager's timers run in order as the player's position
    // advances, so logged positions fall on a 100 ms grid.
    for (long played = 0; played < ms; played += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** A live stream over a real ExoPlayer whose position moves with the clock. */
  private static final class LivePlayer implements DorisPlayer {
    final ExoPlayer exoPlayer;
    long windowStartMs = WINDOW_MS;
    long liveEdgeAheadMs;
    private long seekPositionMs;
    private long seekRealtimeMs = SystemClock.elapsedRealtime();

    LivePlayer(ExoPlayer exoPlayer) {
      this.exoPlayer = exoPlayer;
    }

    void seek(long positionMs) {
      seekPositionMs = positionMs;
      seekRealtimeMs = SystemClock.elapsedRealtime();
    }

    String positionS() {
      return String.valueOf(getCurrentPosition() / 1000.0);
    }

    @Override
    public ExoPlayer getExoPlayer() {
      return exoPlayer;
    }

    @Override
    public long getWindowStartTime() {
      return windowStartMs;
    }

    @Override
    public long getDuration() {
      // The live edge sits liveEdgeAheadMs past the current position.
      return getCurrentPosition() + liveEdgeAheadMs;
    }

    @Override
    public long getCurrentPosition() {
      // The position is the last seek target plus the clock time elapsed since that seek.
      // seekRealtimeMs is also set at construction, so the position starts at 0.
      return seekPositionMs + SystemClock.elapsedRealtime() - seekRealtimeMs;
    }
  }
}
