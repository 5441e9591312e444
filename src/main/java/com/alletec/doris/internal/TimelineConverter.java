/*
 * Holds an optional TimelineAdjuster and an optional LimitedSeekRange and chains them to convert
 * positions and durations between the seekbar and the player timeline. Converting from seekbar to
 * timeline applies the range first and then the adjuster, and the reverse conversions apply them
 * in the opposite order, so each direction undoes the other. The range is passed, possibly null,
 * to static LimitedSeekRange helpers. Progress updates flag the end of playback when a live stream
 * is used as VOD.
 */
package com.alletec.doris.internal;

import androidx.annotation.Nullable;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.endeavor.LimitedSeekRange;
import androidx.media3.common.endeavor.TimelineAdjuster;

public final class TimelineConverter {
    @Nullable
    private TimelineAdjuster timelineAdjuster;
    @Nullable
    private LimitedSeekRange limitedSeekRange;

    /**
     * The range is undone first because it was applied last when the position was mapped to the
     * seekbar.
     */
    public long scaleSeekbarToTimelineMs(long seekPositionMs) {
        long scaledPosition = scaleFromLimitedSeekRangeMs(seekPositionMs);
        if (timelineAdjuster != null) {
            scaledPosition = timelineAdjuster.scaleSeekbarToTimelineMs(scaledPosition);
        }
        return scaledPosition;
    }

    /**
     * Mirrors scaleSeekbarToTimelineMs by running the two steps in reverse order.
     */
    public long scaleTimelineToSeekbarMs(long position) {
        //先应用TimelineAdjuster的修正
        if (timelineAdjuster != null) {
            position = timelineAdjuster.scaleTimelineToSeekbarMs(position);
        }
        //再应用LimitedSeekRange的修正
        return scaleToLimitedSeekRangeMs(position);
    }

    public long scaleDurationToSeekbarMs(long duration) {
        //先应用TimelineAdjuster的修正
        if (timelineAdjuster != null) {
            duration = timelineAdjuster.scaleTimelineToSeekbarMs(duration);
        }
        //再应用LimitedSeekRange的修正
        return scaleToLimitedSeekRangeDuration(duration);
    }

    /**
     * The range may be null here; the static helper receives it as it is.
     */
    public long scaleFromLimitedSeekRangeMs(long seekPositionMs) {
        return LimitedSeekRange.scaleSeekbarToTimelineMs(
                seekPositionMs,
                limitedSeekRange
        ).getPositionMs();
    }

    public long scaleToLimitedSeekRangeMs(long positionMs) {
        return LimitedSeekRange.scaleTimelineToSeekbarMs(
                positionMs,
                limitedSeekRange
        ).getPositionMs();
    }
    public long scaleToLimitedSeekRangeDuration(long currentDuration) {
        return LimitedSeekRange.scaleDurationToSeekbarMs(
                currentDuration,
                limitedSeekRange
        );
    }

    public @Player.State int scalePlaybackState(@Player.State int state) {
        return LimitedSeekRange.scalePlaybackState(state, limitedSeekRange);
    }

    public void setPlaybackEnded(boolean playbackEnded) {
        if (limitedSeekRange != null) {
            limitedSeekRange.setPlaybackEnded(playbackEnded);
        }
    }

    public boolean isUseLiveAsVod() {
        return LimitedSeekRange.isUseLiveAsVod(limitedSeekRange);
    }

    public void onTimelineChanged(Timeline timeline) {
        if (limitedSeekRange != null) {
            limitedSeekRange.onTimelineChanged(timeline);
        }
    }

    /**
     * Example: with a play time of 60,000, a position of 59,500 exceeds 59,000, so playback counts
     * as ended; 58,000 clears the flag. Outside live-as-VOD mode the method returns false and
     * leaves the flag as it is.
     */
    public boolean onProgressUpdate(long currentPosition, long currentPlayTime) {
        boolean isPlaybackEnded = false;
        //Use Live As VOD时，距离结尾不足1秒视为播放结束
        if (isUseLiveAsVod()) {
            if (currentPosition > (currentPlayTime - 1000L)) {
                setPlaybackEnded(true);
                isPlaybackEnded = true;
            }
            else {
                setPlaybackEnded(false);
            }
        }
        return isPlaybackEnded;
    }

    public LimitedSeekRange getLimitedSeekRange() {
        return limitedSeekRange;
    }

    /**
     * After a reset both conversions pass values only through the static range helpers, with a
     * null range, until the setters are called again.
     */
    public void reset() {
        timelineAdjuster = null;
        limitedSeekRange = null;
    }

    /**
     * Returns false only when both the old and the new range are null; setting the same instance
     * again still returns true.
     */
    public boolean setLimitedSeekRange(LimitedSeekRange range) {
        boolean triggerEvent = true;
        if (range == null && limitedSeekRange == null) {
            triggerEvent = false;
        }
        limitedSeekRange = range;
        return triggerEvent;
    }

    public void setTimelineAdjuster(TimelineAdjuster adjuster) {
        timelineAdjuster = adjuster;
    }
}
