/*
 * Tests that PlaybackStatsProvider turns analytics events into PlaybackStats: sizes, positions and
 * bandwidth, time spent ready, and resets on prepare and idle. Each test gets a real ExoPlayer
 * under Robolectric with the provider registered as its analytics listener, but feeds events by
 * calling the provider's callbacks directly with EventTimes built by at().
 */
package com.alletec.doris.analytics.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackStatsProviderTest {

  private ExoPlayer player;
  private PlaybackStatsProvider provider;

  @Before
  public void setUp() {
    player = new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
    provider = new PlaybackStatsProvider(player);
    player.addAnalyticsListener(provider);
    // Preparing sets the URI the stats report; every test starts from this media.
    provider.onPrepareMedia("https://example.invalid/live.m3u8");
  }

  @After
  public void tearDown() {
    // Releases the player each test built, so players do not pile up across tests.
    player.release();
  }

  @Test
  public void collectsTheEventsOfAPlayerIntoStats() {
    PlaybackStats before = provider.getPlaybackStats();
    // Before any event the numbers read -1 and the format is null.
    assertEquals(-1, before.getCurrentPlaybackPositionMs());
    assertEquals(-1, before.getTotalBufferedDurationMs());
    assertEquals(-1, before.getVideoWidth());
    assertEquals(-1, before.getSurfaceWidth());
    assertEquals(-1, before.getVideoDroppedFrames());
    assertNull(before.getVideoFormat());

    provider.onBandwidthEstimate(at(5_000, 8_000), 100, 1_000, 2_000_000);
    // Bytes add up across estimates (1,000 + 500 = 1,500) while the bitrate is the latest
    // estimate, 1,500,000; position and buffered time come from the last EventTime, 6,000 and
    // 9,000.
    provider.onBandwidthEstimate(at(6_000, 9_000), 100, 500, 1_500_000);
    provider.onVideoSizeChanged(at(6_000, 9_000), new VideoSize(1280, 720));
    provider.onSurfaceSizeChanged(at(6_000, 9_000), 1920, 1080);
    provider.onStreamSessionId("session-1");

    PlaybackStats stats = provider.getPlaybackStats();
    assertEquals("https://example.invalid/live.m3u8", stats.getUri());
    assertEquals(6_000, stats.getCurrentPlaybackPositionMs());
    assertEquals(9_000, stats.getTotalBufferedDurationMs());
    assertEquals(1_500, stats.getTotalBytes());
    assertEquals(1_500_000, stats.getBitrateEstimate());
    assertEquals(1280, stats.getVideoWidth());
    assertEquals(720, stats.getVideoHeight());
    assertEquals(1920, stats.getSurfaceWidth());
    assertEquals(1080, stats.getSurfaceHeight());
    assertEquals("session-1", stats.getStreamSessionId());
  }

  @Test
  public void readyTimeCountsAcrossStateChangesAndIdleResetsIt() throws InterruptedException {
    provider.onPlaybackStateChanged(at(0, 0), Player.STATE_BUFFERING);
    provider.onPlaybackStateChanged(at(0, 0), Player.STATE_READY);
    // The first switch to READY sets the loaded time.
    long loadedAt = provider.getPlaybackStats().getLoadedTimeMs();
    assertTrue(loadedAt > 0);
    Thread.sleep(60);
    // Leaving READY for BUFFERING stops the ready clock after about 60 ms have counted.
    provider.onPlaybackStateChanged(at(0, 0), Player.STATE_BUFFERING);
    Thread.sleep(300);
    int afterBuffering = provider.getPlaybackStats().getPlaybackTime();
    // Had the 300 ms of buffering counted, it would be at least 360.
    assertTrue(afterBuffering >= 60 && afterBuffering < 360);

    provider.onPlaybackStateChanged(at(0, 0), Player.STATE_READY);
    Thread.sleep(60);
    // Back in READY the clock resumes from where it stopped, and the loaded time is not set again.
    assertTrue(provider.getPlaybackStats().getPlaybackTime() >= afterBuffering + 60);
    assertEquals(loadedAt, provider.getPlaybackStats().getLoadedTimeMs());

    provider.onPlaybackStateChanged(at(0, 0), Player.STATE_IDLE);
    // IDLE resets both the ready time and the loaded time to 0.
    assertEquals(0, provider.getPlaybackStats().getPlaybackTime());
    assertEquals(0, provider.getPlaybackStats().getLoadedTimeMs());
  }

  @Test
  public void prepareResetsTheMediaAndANullSessionIdIsEmpty() {
    provider.onBandwidthEstimate(at(5_000, 8_000), 100, 1_000, 2_000_000);
    provider.onVideoSizeChanged(at(5_000, 8_000), new VideoSize(1280, 720));
    provider.onStreamSessionId(null);
    // A null session id is reported as an empty string.
    assertEquals("", provider.getPlaybackStats().getStreamSessionId());

    provider.onStreamSessionId("session-1");
    // Preparing new media clears position, bytes, bitrate, size and session id, even though a
    // session id was just set.
    provider.onPrepareMedia("https://example.invalid/next.m3u8");

    PlaybackStats stats = provider.getPlaybackStats();
    assertEquals("https://example.invalid/next.m3u8", stats.getUri());
    assertEquals(-1, stats.getCurrentPlaybackPositionMs());
    assertEquals(0, stats.getTotalBytes());
    assertEquals(0, stats.getBitrateEstimate());
    assertEquals(-1, stats.getVideoWidth());
    assertEquals("", stats.getStreamSessionId());
  }

  private static EventTime at(long positionMs, long bufferedMs) {
    // Puts positionMs in both the event's and the current playback position and bufferedMs in the
    // total buffered duration, with empty timelines and index 0.
    return new EventTime(0, Timeline.EMPTY, 0, null, positionMs, Timeline.EMPTY, 0, null,
        positionMs, bufferedMs);
  }
}
