/*
 * Listens to ExoPlayer analytics callbacks and keeps running playback metrics, which
 * getPlaybackStats turns into a PlaybackStats snapshot. Each callback stores its EventTime and the
 * wall-clock time through onEvent, so the snapshot's position and buffered values reflect the
 * latest event. onPrepareMedia resets the counters for a new URL. Playback-state changes drive the
 * load-time and ready-time accounting, and the player is queried directly for formats and decoder
 * counters.
 */
package com.alletec.doris.analytics.playback;

import android.graphics.Rect;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

@SuppressWarnings("unused")
public class PlaybackStatsProvider implements AnalyticsListener {
    /**
     * Queried only in getPlaybackStats, for formats and decoder counters.
     */
    private final ExoPlayer player;

    private String url;
    /**
     * Latest callback's EventTime; null after onPrepareMedia until the next callback, which makes
     * position and buffered values -1.
     */
    private EventTime eventTime;
    private long lastEventTime;

    private Rect surfaceSize;
    private Rect videoSize;
    private long bitrateEstimate;
    private long totalBytes;
    /**
     * Epoch ms of the first ready state since prepare or idle; 0 means not loaded yet and turns
     * off ready-time accounting.
     */
    private long videoLoadTime;
    /**
     * Start of the ready stretch in progress, used only while isPlaying is true.
     */
    private long playbackStartTime;
    /**
     * Milliseconds from ready stretches that have already ended.
     */
    private int playbackTotalTime;
    private String streamSessionId;

    /**
     * True while the last reported state was ready; only the state is checked, so a paused but
     * ready player still counts.
     */
    private boolean isPlaying;

    public PlaybackStatsProvider(ExoPlayer exoPlayer) {
        this.player = exoPlayer;
    }

    public void onPrepareMedia(String url) {
        this.url = url;
        // Clears eventTime so the previous item's position is not reported, and stamps
        // lastEventTime.
        onEvent(null);

        this.surfaceSize = null;
        this.videoSize = null;
        this.videoLoadTime = 0;
        this.totalBytes = 0;
        this.bitrateEstimate = 0;
        this.playbackTotalTime = 0;
        this.isPlaying = false;
        this.streamSessionId = "";
    }

    private void onEvent(EventTime eventTime) {
        this.eventTime = eventTime;
        this.lastEventTime = System.currentTimeMillis();
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        onEvent(eventTime);
        // Bytes add up across estimates, while the bitrate is replaced by the latest value.
        this.totalBytes += totalBytesLoaded;
        this.bitrateEstimate = bitrateEstimate;
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Only updates event timing; dropped counts are read from the decoder counters at snapshot
        // time.
        onEvent(eventTime);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        onEvent(eventTime);
        this.videoSize = new Rect(0, 0, videoSize.width, videoSize.height);
    }

    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        onEvent(eventTime);
        this.surfaceSize = new Rect(0, 0, width, height);
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        onEvent(eventTime);

        // Idle zeroes the timing, so a later ready counts as a fresh load.
        if (state == Player.STATE_IDLE) {
            videoLoadTime = 0;
            playbackTotalTime = 0;
            playbackStartTime = 0;
        }

        // First ready after a reset records the load time and opens the first ready stretch.
        if (videoLoadTime == 0 && state == Player.STATE_READY) {
            videoLoadTime = System.currentTimeMillis();
            playbackTotalTime = 0;
            playbackStartTime = System.currentTimeMillis();
        }

        // Example: ready at t=1000 starts a stretch, buffering at t=4000 adds 3000 to
        // playbackTotalTime, and ready again at t=5000 starts a new stretch; comparing with the
        // stored flag ignores repeated reports of the same state.
        boolean isPlaying = state == Player.STATE_READY;
        if (videoLoadTime > 0 && isPlaying != this.isPlaying) {
            if (isPlaying) {
                playbackStartTime = System.currentTimeMillis();
            } else {
                playbackTotalTime += (System.currentTimeMillis() - playbackStartTime);
            }
        }

        this.isPlaying = isPlaying;
    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        onEvent(eventTime);
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        onEvent(eventTime);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        onEvent(eventTime);
    }

    @Override
    public void onTracksChanged(EventTime eventTime, Tracks tracks) {
        onEvent(eventTime);
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        onEvent(eventTime);
    }

    public PlaybackStats getPlaybackStats() {
        DecoderCounters videoCounters = player.getVideoDecoderCounters();
        DecoderCounters audioCounters = player.getAudioDecoderCounters();

        // -1 marks that no event has arrived since the last prepare.
        long currentPlaybackPositionMs = eventTime != null
                ? eventTime.currentPlaybackPositionMs
                : -1;

        long totalBufferedDurationMs = eventTime != null
                ? eventTime.totalBufferedDurationMs
                : -1;

        int surfaceWidth = surfaceSize != null ? surfaceSize.width() : -1;
        int surfaceHeight = surfaceSize != null ? surfaceSize.height() : -1;

        int videoWidth = videoSize != null ? videoSize.width() : -1;
        int videoHeight = videoSize != null ? videoSize.height() : -1;

        Format videoFormat = player.getVideoFormat();

        // Decoder counters are null when no decoder of that kind is enabled, and -1 is reported
        // then.
        int videoDroppedFrames = videoCounters != null ? videoCounters.droppedBufferCount : -1;

        Format audioFormat = player.getAudioFormat();

        int audioDroppedFrames = audioCounters != null ? audioCounters.droppedBufferCount : -1;

        // Adds the running ready stretch, e.g. 3000 ms accumulated plus 2000 ms since the last
        // ready gives 5000; the long difference is narrowed to int.
        int playbackTime = playbackTotalTime;
        if (this.isPlaying) {
            playbackTime += (int) (System.currentTimeMillis() - playbackStartTime);
        }

        // Arguments follow the constructor's order: videoLoadTime becomes loadedTimeMs, and
        // playbackTime and lastEventTime come before totalBytes and bitrateEstimate.
        return new PlaybackStats(
            url,
            currentPlaybackPositionMs,
            totalBufferedDurationMs,
            surfaceWidth,
            surfaceHeight,
            videoWidth,
            videoHeight,
            videoFormat,
            videoDroppedFrames,
            audioFormat,
            audioDroppedFrames,
            videoLoadTime,
            playbackTime,
            lastEventTime,
            totalBytes,
            bitrateEstimate,
            streamSessionId
        );
    }

    /**
     * Null is stored as an empty string; unlike the callbacks, this does not update lastEventTime.
     */
    public void onStreamSessionId(String id) {
        this.streamSessionId = id != null
                ? id
                : "";
    }
}
