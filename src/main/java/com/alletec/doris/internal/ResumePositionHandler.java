/*
 * Holds one pending resume position and turns it into a seek once the player reaches buffering or
 * ready, or moves on to the next item by itself, as long as no ad is playing. The position is
 * first offered to ExoDoris for scaling. When ExoDoris answers RESUME_BY_INTERNAL, the handler
 * scales it itself: a UTC timestamp is made relative to the current window start, and any other
 * value is used as it is. The result is clamped at zero and rejected if it lies past the duration.
 * Any seek discontinuity outside an ad drops the pending position, and maybeBuildNewSource copies
 * it into a source that has none of its own.
 */
package com.alletec.doris.internal;

import static androidx.media3.common.C.TIME_UNSET;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.ExoPlayer;

import com.alletec.doris.Constants;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;

/**
 * A class to handle resume position for ExoPlayer media playback.
 */
public final class ResumePositionHandler {
    //resume position is outside the timeline
    public static final long RESUME_INVALID = -2;
    //for playback initialization pending
    public static final long RESUME_PENDING = -3;
    //resume position is scaled by this handler
    public static final long RESUME_BY_INTERNAL = -4;
    //for no resume position
    public static final long RESUME_UNSET = -1;

    private static final String TAG = "====DEBUG====";

    private final ExoDoris dorisPlayer;

    private long resumePositionMs = RESUME_UNSET;

    public ResumePositionHandler(ExoDoris dorisPlayer) {
        this.dorisPlayer = dorisPlayer;
    }

    public void setResumePosition(long resumePositionMs) {
        // Clearing an already clear position is skipped only to avoid a log line; every other
        // value, the negative sentinels included, is stored as given.
        if (hasNoResumePosition() && resumePositionMs == RESUME_UNSET) return;
        this.resumePositionMs = resumePositionMs;
        Log.i(TAG, "set resume position " + this.resumePositionMs);
    }

    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_BUFFERING ||
                playbackState == Player.STATE_READY) {
            maybeSeekToResume();
        }
    }

    public void onPositionDiscontinuity(int reason) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK &&
                !hasNoResumePosition() && !dorisPlayer.isPlayingAd()) {
            Log.i(TAG, "reset resume position " + resumePositionMs + " on seek");
            resetResumePosition();
        }
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            maybeSeekToResume();
        }
    }

    /**
     * A source that already carries its own resume position keeps it, so the pending value never
     * overrides one set by the caller.
     */
    public Source maybeBuildNewSource(Source source) {
        if (!hasNoResumePosition() && !source.hasResumePosition()) {
            Log.i(TAG, "re-build source with resume position " + resumePositionMs);
            return new SourceBuilder(source).setResumePosition(resumePositionMs).build();
        }
        return source;
    }

    public void maybeSeekToResume() {
        if (!hasNoResumePosition() && !dorisPlayer.isPlayingAd()) {
            long newResumePosition = dorisPlayer.scaleResumePositionToTimelineMs(this.resumePositionMs);
            // RESUME_BY_INTERNAL from ExoDoris means it leaves the scaling to this handler's own
            // timeline-based conversion.
            if (newResumePosition == RESUME_BY_INTERNAL) {
                newResumePosition = scaleResumePositionToTimelineMs(this.resumePositionMs);
            }
            if (newResumePosition == RESUME_INVALID) {
                Log.i(TAG, "ignore for invalid resume position " + this.resumePositionMs);
                resetResumePosition();
                return;
            }
            // On RESUME_PENDING the position stays stored, so the next buffering, ready or
            // auto-transition callback retries the seek.
            if (newResumePosition != RESUME_PENDING) {
                Log.i(TAG, "seek to " + newResumePosition + " for resume position " + resumePositionMs);
                dorisPlayer.getExoPlayer().seekTo(newResumePosition);
                resetResumePosition();
            }
        }
    }

    /**
     * A UTC timestamp is made relative to the window start, for example 1,000,000 minus a window
     * start of 990,000 gives 10,000, and the result is then checked against the player duration.
     */
    private long scaleResumePositionToTimelineMs(long seekbarResumePositionMs) {
        long timelineResumePositionMs = TIME_UNSET;

        if (seekbarResumePositionMs == TIME_UNSET) {
            return TIME_UNSET;
        }

        ExoPlayer exoPlayer = dorisPlayer.getExoPlayer();
        boolean isUtcTimestamp = Constants.isValidTimeStamp(seekbarResumePositionMs);
        if (!isUtcTimestamp) {
            timelineResumePositionMs = seekbarResumePositionMs;
        } else {
            Timeline timeline = exoPlayer.getCurrentTimeline();
            // Without a timeline or a window start time there is nothing to anchor the timestamp
            // to, so the seek is deferred rather than rejected.
            if(timeline.isEmpty())
                return RESUME_PENDING;

            Timeline.Window window = new Timeline.Window();
            window = timeline.getWindow(exoPlayer.getCurrentMediaItemIndex(), window);
            if (window.windowStartTimeMs != TIME_UNSET) {
                timelineResumePositionMs = seekbarResumePositionMs - window.windowStartTimeMs;
            } else {
                return RESUME_PENDING;
            }
        }

        return validSeekPosition(timelineResumePositionMs, exoPlayer.getDuration());
    }

    private void resetResumePosition() {
        setResumePosition(RESUME_UNSET);
    }

    /**
     * For example, -500 becomes 0, and 70,000 against a duration of 60,000 gives RESUME_INVALID;
     * with an unknown duration there is no upper check.
     */
    private long validSeekPosition(long newPositionMs, long timelineDurationMs) {
        if (newPositionMs < 0) {
            newPositionMs = 0;
        }
        if (timelineDurationMs != TIME_UNSET
                && newPositionMs > timelineDurationMs) {
            return RESUME_INVALID;
        }
        return newPositionMs;
    }

    public boolean hasNoResumePosition() {
        return resumePositionMs == RESUME_UNSET;
    }
}
