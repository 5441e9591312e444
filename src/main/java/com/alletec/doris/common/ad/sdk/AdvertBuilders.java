/*
 * Assembles advert schedule objects from mutable, chainable builders: an array of breaks, the
 * clips inside each break, and each clip's icon, click-through and fallback image.
 * BreakArrayBuilder holds BreakBuilders by index, and each BreakBuilder holds BreakClipBuilders
 * the same way. Calling build() at the top cascades down the levels, and at the break and clip
 * levels any child whose build returns null is left out. Each builder can also be seeded from an
 * existing AdvertBreak or AdvertBreakClip, so a caller can edit a schedule and rebuild it. Index
 * setters grow their arrays on demand and track the highest index set, so skipped slots stay null
 * until build squeezes them out.
 */
package com.alletec.doris.common.ad.sdk;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the nested static builder classes and keeps no state of its own.
 */
public class AdvertBuilders {


    /**
     * Collects break builders in index order, allowing gaps, and turns them into a compact
     * AdvertBreak array.
     */
    public static class BreakArrayBuilder {

        /**
         * Capacity can exceed the slots in use; only indexes up to breakMaxIndex are read by
         * build.
         */
        private BreakBuilder[] breaks;
        private int breakMaxIndex;

        public BreakArrayBuilder(int allocateCount) {
            // Clamping keeps a negative count from throwing NegativeArraySizeException; it yields
            // an empty array instead.
            allocateCount = Math.max(0, allocateCount);
            breaks = new BreakBuilder[allocateCount];
            // Preallocated capacity does not count as content, so a fresh builder builds an empty
            // array and the first append lands at index 0.
            breakMaxIndex = -1;
        }

        public BreakArrayBuilder(AdvertBreak[] breaks) {
            if (breaks == null || breaks.length <= 0) {
                this.breaks = new BreakBuilder[0];
            } else {
                this.breaks = new BreakBuilder[breaks.length];
                for (int i = 0; i < this.breaks.length; i++) {
                    this.breaks[i] = new BreakBuilder(breaks[i]);
                }
            }
            // Every slot copied from the source breaks counts as in use, so an append goes after
            // the last copied break.
            breakMaxIndex = this.breaks.length - 1;
        }

        /**
         * A negative index or a null builder is silently ignored. A later call with the same index
         * replaces the earlier builder.
         */
        public BreakArrayBuilder setAdvertBreak(int index, BreakBuilder builder) {
            if (index < 0 || builder == null) {
                return this;
            }
            if (index > breakMaxIndex) {
                this.breakMaxIndex = index;
            }
            // Grows the array to exactly index + 1 when needed: with capacity 0, setting index 3
            // gives length 4 and leaves slots 0 to 2 null.
            if (index >= breaks.length) {
                this.breaks = Arrays.copyOf(breaks, index + 1);
            }
            breaks[index] = builder;
            return this;
        }

        /**
         * Appends at breakMaxIndex + 1. It returns the argument rather than this, so the caller
         * can keep filling that break; a null argument is stored nowhere and null is returned.
         */
        public BreakBuilder appendAdvertBreak(BreakBuilder builder) {
            setAdvertBreak(breakMaxIndex + 1, builder);
            return builder;
        }

        /**
         * Slots that are null, or whose builder returns null, are skipped, and the array is
         * trimmed to the valid count. Example: after only setAdvertBreak(2, b), three slots are
         * scanned and a one-element array comes back.
         */
        public AdvertBreak[] build() {
            int maxSize = breakMaxIndex + 1;
            AdvertBreak[] adBreaks = new AdvertBreak[maxSize];
            int breakValidSize = 0;
            for (int i = 0; i < maxSize; i++) {
                BreakBuilder builder = breaks[i];
                AdvertBreak advertBreak = builder == null ? null : builder.build();
                if (advertBreak != null) {
                    adBreaks[breakValidSize++] = advertBreak;
                }
            }
            if (breakValidSize != maxSize) {
                adBreaks = Arrays.copyOf(adBreaks, breakValidSize);
            }

            return adBreaks;
        }

    }

    /**
     * Describes one break (id, start, duration, break-level analytics) and keeps its clip builders
     * by index with the same sparse-slot rules as BreakArrayBuilder.
     */
    public static class BreakBuilder {

        private String breakId;
        private long startMs;
        private long durationMs;
        private BreakClipBuilder[] adverts;
        private Map<AdvertSessionManager.AnalyticEvent, String[]> analytics;
        /**
         * Highest clip index in use, or -1 when there are none; it bounds the scan in build.
         */
        private int advertMaxIndex;

        public BreakBuilder(int allocateCount) {
            allocateCount = Math.max(0, allocateCount);
            adverts = new BreakClipBuilder[allocateCount];
            advertMaxIndex = -1;
        }

        public BreakBuilder(AdvertBreak brk) {
            if (brk == null) {
                adverts = new BreakClipBuilder[0];
            } else {
                breakId = brk.breakId;
                startMs = brk.startMs;
                durationMs = brk.durationMs;
                // Copies the map into a new HashMap so later setAnalytics calls do not touch the
                // source break's map; the URL arrays themselves are still shared.
                analytics = brk.analytics == null ? null : new HashMap<AdvertSessionManager.AnalyticEvent, String[]>(brk.analytics);
                adverts = new BreakClipBuilder[brk.adverts.length];
                for (int i = 0; i < adverts.length; i++) {
                    adverts[i] = new BreakClipBuilder(brk.adverts[i]);
                }
            }
            // Every copied clip counts as in use, so an append goes after the last copied clip.
            advertMaxIndex = adverts.length - 1;
        }

        public BreakBuilder setBreakId(String breakId) {
            this.breakId = breakId;
            return this;
        }

        public BreakBuilder setStartMs(long startMs) {
            this.startMs = startMs;
            return this;
        }

        public BreakBuilder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        /**
         * Ignores a negative index or a null clip builder, grows the array to index + 1 when
         * needed, and replaces any builder already at that index.
         */
        public BreakBuilder setBreakClip(int index, BreakClipBuilder advert) {
            if (index < 0 || advert == null) {
                return this;
            }
            if (index > advertMaxIndex) {
                this.advertMaxIndex = index;
            }
            if (index >= adverts.length) {
                this.adverts = Arrays.copyOf(adverts, index + 1);
            }
            adverts[index] = advert;
            return this;
        }

        /**
         * Unlike appendAdvertBreak, this returns the break builder so clip appends can be chained.
         */
        public BreakBuilder appendBreakClip(BreakClipBuilder appendAdvert) {
            setBreakClip(advertMaxIndex + 1, appendAdvert);
            return this;
        }

        /**
         * A null event, or a null or empty URL array, is ignored. The map is created only on the
         * first valid call, so analytics stays null if none is set, and a repeat event replaces
         * its earlier URLs.
         */
        public BreakBuilder setAnalytics(AdvertSessionManager.AnalyticEvent event, String[] urls) {
            if (event != null && urls != null && urls.length >= 1) {
                if (this.analytics == null) {
                    analytics = new HashMap<>();
                }
                analytics.put(event, urls);
            }
            return this;
        }

        public AdvertBreak build() {
            // A negative start makes the whole break invalid; BreakArrayBuilder.build then drops
            // it. The default start of 0 passes.
            if (startMs < 0) {
                return null;
            }

            // This writes startMs into each clip builder before building it, so the clip builders
            // keep that breakMs afterwards. Clips that fail their own checks are dropped, and the
            // array is trimmed as in BreakArrayBuilder.build.
            int allocateCount = advertMaxIndex + 1;
            AdvertBreakClip[] advertClips = new AdvertBreakClip[allocateCount];
            int validCount = 0;
            for (int i = 0; i < allocateCount; i++) {
                BreakClipBuilder builder = adverts[i];
                // every clip takes this break's start as its break position
                AdvertBreakClip advertBreakClip = builder == null ? null : builder.setBreakMs(startMs).build();
                if (advertBreakClip != null) {
                    advertClips[validCount++] = advertBreakClip;
                }
            }
            if (validCount != allocateCount) {
                advertClips = Arrays.copyOf(advertClips, validCount);
            }

            return new AdvertBreak(breakId, startMs, durationMs, analytics, advertClips);
        }

        /**
         * Drops every clip builder and resets the highest index to -1, so the next appendBreakClip
         * lands at index 0.
         */
        public BreakBuilder cleanBreakClips() {
            adverts = new BreakClipBuilder[0];
            advertMaxIndex = -1;
            return this;
        }


    }

    /**
     * Describes one advert clip inside a break, including its click-through, ad-choices icon and
     * per-event analytics URLs.
     */
    public static class BreakClipBuilder {

        private String adId;
        private int sequence;
        private long breakMs;
        private long startInBreakMs;
        private long durationMs;
        /**
         * Starts at -1 rather than 0, and build passes the value through unchanged; the same holds
         * for trackingPositionMs.
         */
        private long skipOffsetMs = -1;
        private VastIconBuilder adChoices;
        private ClickThroughBuilder clickThrough;
        private Map<AdvertSessionManager.AnalyticEvent, String[]> analytics;
        private long trackingPositionMs = -1;
        private boolean active = true;

        /**
         * Creates empty sub-builders so build can always call them; with nothing set they build
         * null.
         */
        public BreakClipBuilder() {
            adChoices = new VastIconBuilder();
            clickThrough = new ClickThroughBuilder();
        }

        public BreakClipBuilder(AdvertBreakClip clip) {
            if (clip != null) {
                adId = clip.adId;
                sequence = clip.sequence;
                breakMs = clip.breakMs;
                startInBreakMs = clip.startInBreakMs;
                durationMs = clip.durationMs;
                skipOffsetMs = clip.skipOffsetMs;
                // Copies the analytics map so edits here do not change the source clip's map; the
                // URL arrays are shared.
                analytics = clip.analytics == null ? null : new HashMap<AdvertSessionManager.AnalyticEvent, String[]>(clip.analytics);
                trackingPositionMs = clip.trackingPositionMs;
                active = clip.active;
            }
            // The sub-builders are created even when clip is null, seeded from the clip's icon and
            // click-through when those exist.
            adChoices = new VastIconBuilder(clip == null ? null : clip.adChoices);
            clickThrough = new ClickThroughBuilder(clip == null ? null : clip.clickThrough);
        }

        public BreakClipBuilder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public BreakClipBuilder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        /**
         * BreakBuilder.build overwrites this with the break's start, so a value set here only
         * lasts for clips built on their own.
         */
        public BreakClipBuilder setBreakMs(long breakMs) {
            this.breakMs = breakMs;
            return this;
        }

        public BreakClipBuilder setStartInBreakMs(long startInBreakMs) {
            this.startInBreakMs = startInBreakMs;
            return this;
        }

        public BreakClipBuilder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public BreakClipBuilder setSkipOffsetMs(long skipOffsetMs) {
            this.skipOffsetMs = skipOffsetMs;
            return this;
        }

        public BreakClipBuilder setAdChoices(VastIconBuilder adChoices) {
            this.adChoices = adChoices;
            return this;
        }

        public BreakClipBuilder setClickThrough(ClickThroughBuilder clickThrough) {
            this.clickThrough = clickThrough;
            return this;
        }

        /**
         * Follows the same rules as BreakBuilder.setAnalytics: invalid input is ignored, the map
         * is created lazily, and a repeat event overwrites.
         */
        public BreakClipBuilder setAnalytics(AdvertSessionManager.AnalyticEvent event, String[] urls) {
            if (event != null && urls != null && urls.length >= 1) {
                if (this.analytics == null) {
                    analytics = new HashMap<>();
                }
                analytics.put(event, urls);
            }
            return this;
        }

        public BreakClipBuilder setTrackingPositionMs(long trackingPositionMs) {
            this.trackingPositionMs = trackingPositionMs;
            return this;
        }

        public BreakClipBuilder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public AdvertBreakClip build() {
            // A clip is valid only with a non-negative offset in the break and a duration of at
            // least 1 ms. The default duration of 0 therefore builds null until setDurationMs is
            // called.
            if (startInBreakMs < 0 || durationMs < 1) {
                return null;
            }
            // The icon or click-through may be null here when their own checks fail; the clip is
            // still built.
            AdvertBreakClip clip = new AdvertBreakClip(adId, sequence, breakMs, startInBreakMs, durationMs, skipOffsetMs, adChoices.build(), clickThrough.build(), analytics);
            // These two values are set on the built clip after construction rather than passed to
            // its constructor.
            clip.trackingPositionMs = trackingPositionMs;
            clip.active = active;
            return clip;
        }

    }

    /**
     * Builds the ad-choices icon, along with its own click-through and click fallback image.
     */
    public static class VastIconBuilder {

        private int width;
        private int height;
        private String xPosition;
        private String yPosition;
        private String altText;
        private long durationMs;
        private long offsetMs;
        private String resourceUrl;
        private ClickThroughBuilder clickThrough;
        private ClickFallbackImageBuilder clickFallbackImage;

        /**
         * The no-argument constructor creates empty child builders, so build can always call them.
         */
        public VastIconBuilder() {
            clickThrough = new ClickThroughBuilder();
            clickFallbackImage = new ClickFallbackImageBuilder();
        }

        public VastIconBuilder(AdvertBreakClip.VastIcon icon) {
            if (icon != null) {
                width = icon.width;
                height = icon.height;
                xPosition = icon.xPosition;
                yPosition = icon.yPosition;
                altText = icon.altText;
                durationMs = icon.durationMs;
                offsetMs = icon.offsetMs;
                resourceUrl = icon.resourceUrl;
            }
            clickThrough = new ClickThroughBuilder(icon == null ? null : icon.clickThrough);
            clickFallbackImage = new ClickFallbackImageBuilder(icon == null ? null : icon.clickFallbackImage);
        }

        public VastIconBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public VastIconBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public VastIconBuilder setxPosition(String xPosition) {
            this.xPosition = xPosition;
            return this;
        }

        public VastIconBuilder setyPosition(String yPosition) {
            this.yPosition = yPosition;
            return this;
        }

        public VastIconBuilder setAltText(String altText) {
            this.altText = altText;
            return this;
        }

        public VastIconBuilder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public VastIconBuilder setOffsetMs(long offsetMs) {
            this.offsetMs = offsetMs;
            return this;
        }

        public VastIconBuilder setResourceUrl(String resourceUrl) {
            this.resourceUrl = resourceUrl;
            return this;
        }

        public VastIconBuilder setClickThrough(ClickThroughBuilder clickThrough) {
            this.clickThrough = clickThrough;
            return this;
        }

        public VastIconBuilder setClickFallbackImage(ClickFallbackImageBuilder clickFallbackImage) {
            this.clickFallbackImage = clickFallbackImage;
            return this;
        }

        public AdvertBreakClip.VastIcon build() {
            // A fresh builder has width and height 0, so the icon stays null until both are set to
            // at least 1.
            if (width < 1 || height < 1) {
                return null;
            }
            return new AdvertBreakClip.VastIcon(width, height, xPosition, yPosition,
                    altText, durationMs, offsetMs, resourceUrl, clickThrough.build(),
                    clickFallbackImage.build());
        }
    }

    /**
     * Builds a clip's or an icon's click-through target together with its tracking URL lists.
     */
    public static class ClickThroughBuilder {

        private String clickThroughUrl;
        private String[] clickTrackUrls;
        private String[] customTrackUrls;

        public ClickThroughBuilder() {

        }

        public ClickThroughBuilder(AdvertBreakClip.ClickThrough clickThrough) {
            if (clickThrough != null) {
                clickThroughUrl = clickThrough.clickThroughUrl;
                // The arrays are shared with the source object, not copied, so changing an element
                // shows up in both.
                clickTrackUrls = clickThrough.clickTrackUrls;
                customTrackUrls = clickThrough.customTrackUrls;
            }
        }

        public ClickThroughBuilder setClickThroughUrl(String clickThroughUrl) {

            this.clickThroughUrl = clickThroughUrl;
            return this;
        }

        public ClickThroughBuilder setClickTrackUrls(String[] clickTrackUrls) {

            this.clickTrackUrls = clickTrackUrls;
            return this;
        }

        public ClickThroughBuilder setCustomTrackUrls(String[] customTrackUrls) {

            this.customTrackUrls = customTrackUrls;
            return this;
        }


        public AdvertBreakClip.ClickThrough build() {

            // A null or empty URL means no click-through; the tracking arrays alone do not produce
            // an object.
            if (TextUtils.isEmpty(clickThroughUrl)) {
                return null;
            }
            return new AdvertBreakClip.ClickThrough(clickThroughUrl, clickTrackUrls, customTrackUrls);
        }

    }

    /**
     * Builds the fallback image for an icon click; all fields default to zero or null.
     */
    public static class ClickFallbackImageBuilder {

        private int width;
        private int height;
        private String altText;
        private String creativeType;
        private String resourceUrl;

        public ClickFallbackImageBuilder() {
        }

        public ClickFallbackImageBuilder(AdvertBreakClip.ClickFallbackImage clickFallbackImage) {
            if (clickFallbackImage != null) {
                width = clickFallbackImage.width;
                height = clickFallbackImage.height;
                altText = clickFallbackImage.altText;
                creativeType = clickFallbackImage.creativeType;
                resourceUrl = clickFallbackImage.resourceUrl;
            }
        }

        public ClickFallbackImageBuilder setWidth(int width) {

            this.width = width;
            return this;
        }

        public ClickFallbackImageBuilder setHeight(int height) {

            this.height = height;
            return this;
        }

        public ClickFallbackImageBuilder setAltText(String altText) {

            this.altText = altText;
            return this;
        }

        public ClickFallbackImageBuilder setCreativeType(String creativeType) {

            this.creativeType = creativeType;
            return this;
        }

        public ClickFallbackImageBuilder setResourceUrl(String resourceUrl) {

            this.resourceUrl = resourceUrl;
            return this;
        }

        public AdvertBreakClip.ClickFallbackImage build() {
            // Both dimensions must be at least 1, so an unset or partly set builder yields null
            // and the icon carries no fallback image.
            if (width < 1 || height < 1) {
                return null;
            }
            return new AdvertBreakClip.ClickFallbackImage(width, height, altText, creativeType, resourceUrl);
        }

    }
}
