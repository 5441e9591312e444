/*
 * Immutable snapshot of playback metrics that PlaybackStatsProvider.getPlaybackStats builds from
 * its tracked state and from player queries. Numeric values are -1 when the provider had no data
 * for them. Formats come straight from the player and can be null when no track of that kind is
 * selected.
 */
package com.alletec.doris.analytics.playback;

import androidx.media3.common.Format;

@SuppressWarnings("unused")
public class PlaybackStats {

    private final String uri;
    private final long currentPlaybackPositionMs;
    private final long totalBufferedDurationMs;
    private final int surfaceWidth;
    private final int surfaceHeight;
    private final int videoWidth;
    private final int videoHeight;
    private final Format videoFormat;
    /**
     * Copied from the video decoder counters' droppedBufferCount, so it counts dropped buffers; -1
     * when the player had no video counters.
     */
    private final int videoDroppedFrames;
    private final Format audioFormat;
    private final int audioDroppedFrames;
    /**
     * Wall-clock epoch time in ms when the player first reached the ready state, not a duration; 0
     * until then.
     */
    private final long loadedTimeMs;
    /**
     * Sum of bytesLoaded from every bandwidth estimate since the last prepare, unlike
     * bitrateEstimate, which holds only the latest value.
     */
    private final long totalBytes;
    private final long bitrateEstimate;
    /**
     * Milliseconds spent in the ready state, including the ready stretch still running when the
     * snapshot was taken.
     */
    private final int playbackTime;
    /**
     * Wall-clock ms of the latest analytics callback or prepare call, not a media position.
     */
    private final long lastEventTimeMs;
    /**
     * Empty rather than null once the provider has been prepared or given a null id.
     */
    private final String streamSessionId;

    /**
     * Parameter order differs from field order: playbackTime and lastEventTimeMs come before
     * totalBytes and bitrateEstimate, so positional callers must follow this list.
     */
    public PlaybackStats(
            String uri,
            long currentPlaybackPositionMs,
            long totalBufferedDurationMs,
            int surfaceWidth,
            int surfaceHeight,
            int videoWidth,
            int videoHeight,
            Format videoFormat,
            int videoDroppedFrames,
            Format audioFormat,
            int audioDroppedFrames,
            long loadedTimeMs,
            int playbackTime,
            long lastEventTimeMs,
            long totalBytes,
            long bitrateEstimate,
            String streamSessionId
    ) {
        this.uri = uri;
        this.currentPlaybackPositionMs = currentPlaybackPositionMs;
        this.totalBufferedDurationMs = totalBufferedDurationMs;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFormat = videoFormat;
        this.videoDroppedFrames = videoDroppedFrames;
        this.audioFormat = audioFormat;
        this.audioDroppedFrames = audioDroppedFrames;
        this.loadedTimeMs = loadedTimeMs;
        this.totalBytes = totalBytes;
        this.bitrateEstimate = bitrateEstimate;
        this.playbackTime = playbackTime;
        this.lastEventTimeMs = lastEventTimeMs;
        this.streamSessionId = streamSessionId;
    }


    public int getAudioDroppedFrames() {
        return audioDroppedFrames;
    }

    public Format getAudioFormat() {
        return audioFormat;
    }

    public long getBitrateEstimate() {
        return bitrateEstimate;
    }

    public long getCurrentPlaybackPositionMs() {
        return currentPlaybackPositionMs;
    }

    public long getLastEventTimeMs() {
        return lastEventTimeMs;
    }

    public long getLoadedTimeMs() {
        return loadedTimeMs;
    }

    public int getPlaybackTime() {
        return playbackTime;
    }

    public String getStreamSessionId() {
        return streamSessionId;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public long getTotalBufferedDurationMs() {
        return totalBufferedDurationMs;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUri() {
        return uri;
    }

    public int getVideoDroppedFrames() {
        return videoDroppedFrames;
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }
}
