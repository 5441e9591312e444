/*
 * Models one ad inside a break and turns playback progress into quartile analytic events. The
 * constructor precomputes the quarter, half, three-quarter and full duration marks.
 * getAnalyticEvents takes positions that keep increasing, maps the previous and the new position
 * to enum ordinals through getAnalyticOrdinal, and returns the constants in between. It then
 * stores the new position, so each event is emitted once. The tracking position and active flag
 * are the only mutable state, and package code clears them through reset or setActive. Nested
 * classes hold icon, click-through and fallback image data, with null-safe equality and emptiness
 * checks.
 */
package com.alletec.doris.common.ad.sdk;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alletec.doris.common.ad.sdk.AdvertSessionManager.AnalyticEvent;
import com.alletec.doris.common.ad.util.AdUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Represents an Ad i.e. a value in Vast Ad List
 *
 * Knows own position in Adverts break
 * Can produce analytic events
 */
public final class AdvertBreakClip {
    /**
     * Window in milliseconds before a key mark within which that mark already counts as reached.
     */
    private static final long EVENT_MARGIN = 200L;
    /**
     * Ordinals of the events that match keyEventsTimeMs index by index: quarter, half, three
     * quarters and full duration.
     */
    private static final int[] keyEventsOrdinal = new int[]{
            AdvertSessionManager.AnalyticEvent.firstQuartile.ordinal(),
            AdvertSessionManager.AnalyticEvent.midpoint.ordinal(),
            AdvertSessionManager.AnalyticEvent.thirdQuartile.ordinal(),
            AdvertSessionManager.AnalyticEvent.complete.ordinal()
    };

    public final String adId;
    public final int sequence;
    public final long breakMs;
    public final long startInBreakMs;
    public final long durationMs;
    public final long skipOffsetMs;
    public final VastIcon adChoices;
    public final ClickThrough clickThrough;
    public final Map<AdvertSessionManager.AnalyticEvent, String[]> analytics;
    public final long[] keyEventsTimeMs;
    public final String uid;

    /**
     * Last position accepted by getAnalyticEvents; it is -1 before the first call and after reset
     * or a change of activity.
     */
    long trackingPositionMs;
    boolean active;

    public AdvertBreakClip(
            @Nullable String adId,
            int sequence,
            long breakMs,
            long startInBreakMs,
            long durationMs,
            long skipOffsetMs,
            @Nullable VastIcon adChoices,
            @Nullable ClickThrough clickThrough,
            @Nullable Map<AdvertSessionManager.AnalyticEvent, String[]> analytics
    ) {
        this.active = true;
        this.trackingPositionMs = -1;
        this.adId = adId;
        this.sequence = sequence;
        this.breakMs = breakMs;
        this.startInBreakMs = startInBreakMs;
        this.durationMs = durationMs;
        // Any negative skip offset is normalised to -1.
        this.skipOffsetMs = skipOffsetMs >= 0 ? skipOffsetMs : -1;
        this.adChoices = adChoices;
        this.clickThrough = clickThrough;
        this.analytics = analytics == null ? new HashMap<>(0) : analytics;
        // For durationMs 10000 the marks are 2500, 5000, 7500 and 10000. Math.round handles uneven
        // durations; for example, 10001 * 0.25 = 2500.25, which rounds to 2500.
        this.keyEventsTimeMs = new long[] {
                Math.round(durationMs * 0.25),
                Math.round(durationMs * 0.5),
                Math.round(durationMs * 0.75),
                durationMs
        };
        // The uid joins the break start and the offset in the break; for example, 30000 and 15000
        // give "30000-15000".
        this.uid = breakMs + "-" + startInBreakMs;
    }

    boolean isAboutToEnd() {
        return isAboutToEnd(2000L);
    }

    private boolean isAboutToEnd(long threshold) {
        long left = durationMs - trackingPositionMs;
        // The remaining time is taken from the last tracked position, not from a new timestamp.
        // With durationMs 10000, a tracked position of 8500 leaves 1500 and gives true, while
        // 10000 leaves 0 and gives false. An inactive ad always gives false, and after reset the
        // -1 position leaves durationMs + 1, which exceeds the threshold unless the ad is shorter
        // than it.
        return isActive() && left > 0L && left < threshold;
    }

    /**
     * Returns null when the timestamp does not move past the tracked position, and an empty array
     * when no new mark was crossed. Otherwise it returns the enum constants declared after the
     * previous ordinal, up to the new one, in declaration order.
     */
    AnalyticEvent[] getAnalyticEvents(long timeStamp) {
        // only continue if playback time is actually moving forward
        if (trackingPositionMs >= timeStamp) {
            return null;
        }
        // if the the playback is really close to end we jump over some events
        long measure = timeStamp;
        // Example: with duration 10000, tracked position 9500 and timestamp 9600, 500 ms remain,
        // which is below 600, so measure becomes 10000 and complete is reached on this call.
        if (isAboutToEnd(600L)) {
            measure = durationMs;
        }
        // how many are there to fire?
        int ordinalBefore = this.getAnalyticOrdinal(trackingPositionMs);
        int ordinalAfter = this.getAnalyticOrdinal(measure);

        // save current time for next call
        trackingPositionMs = measure;

        int c = ordinalAfter > ordinalBefore
                ? ordinalAfter - ordinalBefore
                : 0;
        AnalyticEvent[] out = new AnalyticEvent[c];
        if (c > 0) {
            AnalyticEvent[] enums = AnalyticEvent.values();
            // Copies c consecutive constants, starting just after ordinalBefore. With duration
            // 10000, a first call at 2400 has a before ordinal of -1, so every constant from
            // ordinal 0 through firstQuartile is returned. A later call at 4900 returns the
            // constants after firstQuartile up to midpoint, which relies on the key events being
            // declared next to each other.
            System.arraycopy(enums, ordinalBefore + 1, out, 0, c);
        }
        return out;
    }

    /**
     * Maps a position to the ordinal of the last event that is already due. The first mark still
     * ahead gives its own ordinal when it is less than EVENT_MARGIN away, and one less otherwise.
     * With duration 10000, position 2000 gives the firstQuartile ordinal minus 1, 2400 gives
     * firstQuartile, and 2500 gives midpoint minus 1. A position of -1 gives -1.
     */
    private int getAnalyticOrdinal(long time) {
        if (time <= -1) {
            return -1;
        }
        int c = keyEventsTimeMs.length;

        for (int i = 0; i < c; i++) {
            // find first reachable quartile
            long delta = keyEventsTimeMs[i] - time;
            if (delta > 0) {
                // let's have a margin to avoid fringe events when timeslice is streched out
                // do cause one event to appear too early
                int margin = delta < EVENT_MARGIN ? 0 : -1;
                return keyEventsOrdinal[i] + margin;
            }
        }
        // last event is fired only after play is done, no margin
        return AnalyticEvent.complete.ordinal();
    }

    public String toText() {
        // A null adId prints as '-'.
        return new StringBuilder()
                .append("Ad{uid='").append(uid)
                .append("', id='").append(adId == null ? '-' : adId)
                .append("', dur=").append(AdUtil.msToS(durationMs))
                .append(", act=").append(isActive())
                .append("}")
                .toString();
    }

    /**
     * Includes the mutable tracking position and active flag, so two otherwise identical ads are
     * unequal once one has been tracked further. Analytics and key marks are not compared; the
     * marks follow from durationMs anyway.
     */
    public static boolean areEqual(@Nullable AdvertBreakClip adA, @Nullable AdvertBreakClip adB) {
        return adA == null ? adB == null : adB != null
                && adA.trackingPositionMs == adB.trackingPositionMs
                && adA.active == adB.active
                && Objects.equals(adA.adId, adB.adId)
                && adA.sequence == adB.sequence
                && adA.breakMs == adB.breakMs
                && adA.startInBreakMs == adB.startInBreakMs
                && adA.durationMs == adB.durationMs
                && adA.skipOffsetMs == adB.skipOffsetMs
                && VastIcon.areEqual(adA.adChoices, adB.adChoices)
                && ClickThrough.areEqual(adA.clickThrough, adB.clickThrough);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Resets the tracking position and makes the ad active again
     */
    void reset() {
        // Unlike setActive, this clears the position even when the ad is already active.
        this.trackingPositionMs = -1;
        this.active = true;
    }

    /**
     * Only a real change of the flag resets tracking to -1, so an ad switched back on reports its
     * events again from the start; setting the current value keeps the position. Returns the
     * resulting flag.
     */
    boolean setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            this.trackingPositionMs = -1;
        }
        return this.active;
    }

    /**
     * Creative icon element.
     */
    public static class VastIcon {
        public final int width;
        public final int height;
        public final String xPosition;
        public final String yPosition;
        public final String altText;
        public final long durationMs;
        public final long offsetMs;

        public final String resourceUrl;
        public final ClickThrough clickThrough;
        public final ClickFallbackImage clickFallbackImage;

        public VastIcon(
                int width,
                int height,
                String xPosition,
                String yPosition,
                @Nullable String altText,
                long durationMs,
                long offsetMs,
                String resourceUrl,
                @Nullable ClickThrough clickThrough,
                ClickFallbackImage clickFallbackImage) {
            this.width = width;
            this.height = height;
            this.xPosition = xPosition;
            this.yPosition = yPosition;
            this.altText = altText;
            this.durationMs = durationMs;
            this.offsetMs = offsetMs;
            this.resourceUrl = resourceUrl;
            this.clickThrough = clickThrough;
            this.clickFallbackImage = clickFallbackImage;
        }

        public static boolean areEqual(@Nullable VastIcon adA, @Nullable VastIcon adB) {
            return adA == null ? adB == null : adB != null
                    && adA.width == adB.width
                    && adA.height == adB.height
                    && Objects.equals(adA.xPosition, adB.xPosition)
                    && Objects.equals(adA.yPosition, adB.yPosition)
                    && Objects.equals(adA.altText, adB.altText)
                    && adA.durationMs == adB.durationMs
                    && adA.offsetMs == adB.offsetMs
                    && Objects.equals(adA.resourceUrl, adB.resourceUrl)
                    && ClickThrough.areEqual(adA.clickThrough, adB.clickThrough)
                    && ClickFallbackImage.areEqual(adA.clickFallbackImage, adB.clickFallbackImage);
        }

        /**
         * True when the icon is null, its fallback image is null, or the fallback has a width or
         * height below 1.
         */
        public static boolean isEmptyFallback(VastIcon adIcon) {
            ClickFallbackImage fallbackImage = adIcon == null ? null : adIcon.clickFallbackImage;
            return fallbackImage == null || fallbackImage.width < 1 || fallbackImage.height < 1;
        }

        /**
         * Null, or any side below 1, counts as empty; for example, a 0x50 icon is empty.
         */
        public static boolean isEmpty(VastIcon adIcon) {
            return adIcon == null || adIcon.width < 1 || adIcon.height < 1;
        }
    }

    /**
     * VAST ClickThrough element
     */
    public static class ClickThrough {
        public final String       clickThroughUrl;
        public final String[]     clickTrackUrls;
        public final String[]     customTrackUrls;

        public ClickThrough(String clickThroughUrl,
                            @Nullable String[] clickTrackUrls,
                            @Nullable String[] customTrackUrls)
        {
            this.clickThroughUrl = clickThroughUrl;
            this.clickTrackUrls = clickTrackUrls;
            this.customTrackUrls = customTrackUrls;
        }

        public static boolean areEqual(@Nullable ClickThrough adA, @Nullable ClickThrough adB) {
            // The track URL arrays are compared element by element with Arrays.deepEquals, and a
            // null array equals only another null array.
            return adA == null ? adB == null : adB != null
                    && Objects.equals(adA.clickThroughUrl, adB.clickThroughUrl)
                    && Arrays.deepEquals(adA.clickTrackUrls, adB.clickTrackUrls)
                    && Arrays.deepEquals(adA.customTrackUrls, adB.customTrackUrls);
        }

        public static boolean isEmpty(ClickThrough clickThrough) {
            // TextUtils.isEmpty treats both a null URL and "" as empty.
            return clickThrough == null || TextUtils.isEmpty(clickThrough.clickThroughUrl);
        }
    }

    /**
     * Plain holder for the fallback image size, text, type and URL; VastIcon.isEmptyFallback
     * checks its size.
     */
    public static class ClickFallbackImage {
        public final int    width;
        public final int    height;
        public final String altText;
        public final String creativeType;
        public final String resourceUrl;

        public ClickFallbackImage(int width, int height, String altText, String creativeType, String resourceUrl) {
            this.width = width;
            this.height = height;
            this.altText = altText;
            this.creativeType = creativeType;
            this.resourceUrl = resourceUrl;
        }

        public static boolean areEqual(@Nullable ClickFallbackImage adA, @Nullable ClickFallbackImage adB) {
            return adA == null ? adB == null : adB != null
                    && adA.width == adB.width
                    && adA.height == adB.height
                    && Objects.equals(adA.altText, adB.altText)
                    && Objects.equals(adA.creativeType, adB.creativeType)
                    && Objects.equals(adA.resourceUrl, adB.resourceUrl)
                    ;
        }
    }

}
