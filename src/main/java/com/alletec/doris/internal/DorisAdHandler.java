/*
 * Tracks whether an ad is playing from incoming ad events, and passes every event to the
 * registered analytics plugins and then to the client output. On each timeline change it gathers
 * ad group start times from all periods of the last window, shifted so that 0 is the start of the
 * seek range. It then appends caller-supplied extra markers shifted the same way and reports the
 * result as an AD_MARKERS_CHANGED event through handleAdEvent, so marker events reach plugins and
 * output like any ad event. setExtraAdGroupMarkers stores the extras and re-runs the marker pass
 * with a null timeline to publish them.
 */
package com.alletec.doris.internal;

import androidx.media3.common.C;
import androidx.media3.common.Timeline;
import androidx.media3.common.endeavor.ExoConfig;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.analytics.AnalyticsPlugin;
import com.alletec.doris.entity.DorisAdEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DorisAdHandler {
    private static final String TAG = DorisAdHandler.class.getSimpleName();

    private final TimelineConverter timelineConverter;
    private final ResumePositionHandler resumeHandler;
    private final List<AnalyticsPlugin> analyticsPlugins;
    /**
     * Scratch objects reused by onTimelineChanged to read periods and windows without allocating;
     * window also keeps the last window read between calls.
     */
    private final Timeline.Period period;
    private final Timeline.Window window;

    private boolean isPlayingAd;
    private DorisPlayerOutput output;
    private String streamId;

    /**
     * Reused buffers for the marker event: capacity can exceed the number of valid entries, and
     * only the first count entries handed to AdMarkers are meaningful. The values left in each
     * slot from the previous pass are what onTimelineChanged compares against to detect changes.
     */
    private long[] adGroupTimesMs;
    private boolean[] playedAdGroups;
    /**
     * Extra markers in ms supplied by setExtraAdGroupMarkers, kept apart from the timeline markers
     * and merged in on every marker pass.
     */
    private long[] extraAdGroupTimesMs;
    private boolean[] extraPlayedAdGroups;
    private DorisAdEvent.AdType extraMarkersAdType;

    public DorisAdHandler(final TimelineConverter timelineConverter,
                          final ResumePositionHandler resumeHandler) {
        this.timelineConverter = timelineConverter;
        this.resumeHandler = resumeHandler;
        period = new Timeline.Period();
        window = new Timeline.Window();
        analyticsPlugins = new ArrayList<>();
        // Going through the setter puts the dummy output in place, so output is never null and
        // handleAdEvent can call it without a check.
        setDorisPlayerOutput(null);

        adGroupTimesMs = new long[0];
        playedAdGroups = new boolean[0];
        extraAdGroupTimesMs = new long[0];
        extraPlayedAdGroups = new boolean[0];
    }

    public void setDorisPlayerOutput(final DorisPlayerOutput output) {
        this.output = output == null ? ExoDoris.DUMMY_PLAYER_OUTPUT : output;
    }

    public void addAnalyticsPlugin(final AnalyticsPlugin plugin) {
        analyticsPlugins.add(plugin);
    }

    public void releaseAnalyticsPlugin(final AnalyticsPlugin plugin) {
        analyticsPlugins.remove(plugin);
    }

    public void handleAdEvent(final DorisAdEvent event) {
        switch (event.event) {
            case AD_BREAK_STARTED:
            case AD_STARTED:
                isPlayingAd = true;
                break;
            case AD_SKIPPED:
            case AD_ENDED:
                final int totalAds = event.details.totalAds;
                // An ended or skipped ad ends the ad state only when the total is known and this
                // is the last ad: totalAds 3 with adIndex 3 gives false, while adIndex 2 or
                // totalAds -1 keeps it true. Event types not listed here leave isPlayingAd
                // unchanged.
                isPlayingAd = !(totalAds != -1 && event.details.adIndex == totalAds);
                break;
            case AD_BREAK_ENDED:
                isPlayingAd = false;
                // Once the break is over, the resume handler gets a chance to seek to a pending
                // resume position.
                resumeHandler.maybeSeekToResume();
                break;
            case ERROR:
                isPlayingAd = false;
                Log.e(TAG, "onAdError", event.details.error);
                break;
        }
        // A null stream id keeps the last known one, which is later copied into marker events.
        if (event.details.streamId != null) {
            streamId = event.details.streamId;
        }

        // notify all plugins
        for (final AnalyticsPlugin plugin : analyticsPlugins) {
            plugin.onAdEvent(event);
        }

        // make sure the client gets the event
        output.onAdEvent(event);
    }

    public void onTimelineChanged(final Timeline timeline) {
        // Evaluated before the window below is refreshed, so isLive reflects the window filled by
        // the previous call; a newly created Window is not live and gives 0. For live streams ad
        // times are measured from the start of the limited seek range.
        final long seekRangeStartMs = window.isLive() ?
                timelineConverter.scaleFromLimitedSeekRangeMs(0) : 0;
        // Records whether any marker time or played state differs from the previous call. It
        // decides whether AD_MARKERS_CHANGED is sent.
        boolean hasMarkerChange;
        int adGroupCount = 0;
        if (timeline != null && !timeline.isEmpty()) {
            timeline.getWindow(timeline.getLastWindowIndex(false), window);
            // An unknown window duration ends the pass without touching the markers or sending an
            // event.
            if (window.durationUs != C.TIME_UNSET) {
                hasMarkerChange = false;
                for (int i = window.firstPeriodIndex; i <= window.lastPeriodIndex; i++) {
                    timeline.getPeriod(i, period);
                    // Starting at the removed count skips ad groups the period has already
                    // dropped.
                    int adGroupIndex = period.getRemovedAdGroupCount();
                    final int periodAdGroupCount = period.getAdGroupCount();
                    for (; adGroupIndex < periodAdGroupCount; adGroupIndex++) {
                        long adStartUs = period.getAdGroupTimeUs(adGroupIndex);
                        if (adStartUs == C.TIME_END_OF_SOURCE) {
                            if (period.durationUs == C.TIME_UNSET) {
                                // Don't show ad group markers for streams with unknown duration.
                                continue;
                            }
                            // A postroll marked as end of source is placed at the period's end.
                            adStartUs = period.durationUs;
                        }
                        final long adPeriodOffsetUs = adStartUs + period.getPositionInWindowUs();
                        // Example: an ad 30 s into a period at window position 0, with a seek
                        // range starting at 10000 ms, gives 20000000 us and a marker at 20000 ms;
                        // groups before the seek range start come out negative and are skipped.
                        final long adWindowOffsetUs = adPeriodOffsetUs - Util.msToUs(seekRangeStartMs);

                        if (adWindowOffsetUs >= 0) {
                            if (adGroupCount == adGroupTimesMs.length) {
                                // Capacity doubles (1, 2, 4, ...). New slots read as 0 and false,
                                // so a new group at time 0 that is not played counts as unchanged.
                                final int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                                adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                                playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
                            }
                            final long adWindowOffsetMs = Util.usToMs(adWindowOffsetUs);
                            final boolean adPlayed = period.hasPlayedAdGroup(adGroupIndex);
                            hasMarkerChange |= adGroupTimesMs[adGroupCount] != adWindowOffsetMs
                                    || playedAdGroups[adGroupCount] != adPlayed;
                            adGroupTimesMs[adGroupCount] = adWindowOffsetMs;
                            playedAdGroups[adGroupCount] = adPlayed;

                            // marker for watched ads won't be shown
                            if (!adPlayed || !ExoConfig.getInstance().isHideMarkerForWatchedAd()) {
                                // A hidden played group still writes its slot but does not advance
                                // adGroupCount, so the next group overwrites it and the hidden one
                                // drops out of the event.
                                adGroupCount++;
                            }
                        }
                    }
                }
            } else {
                return;
            }
        } else {
            // With no timeline there are no timeline markers, so the event carries only the
            // extras, placed from index 0.
            hasMarkerChange = true;
        }
        final DorisAdEvent.AdMarkers adjustedAdGroupMarkers = getAdjustedExtraAdGroupMarkers(seekRangeStartMs);
        final int adjustedExtraLength = adjustedAdGroupMarkers.adGroupTimesMs.length;
        final int count = adGroupCount + adjustedExtraLength;
        // Nothing is sent when there are no markers and nothing changed. On a real timeline
        // hasMarkerChange does not see changes confined to the extras; setExtraAdGroupMarkers
        // covers those by calling this method with null.
        if (count > 0 || hasMarkerChange) {
            // Grows to exactly count so the extras fit after the timeline markers.
            if (count > adGroupTimesMs.length) {
                adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, count);
                playedAdGroups = Arrays.copyOf(playedAdGroups, count);
            }
            System.arraycopy(adjustedAdGroupMarkers.adGroupTimesMs, 0, adGroupTimesMs, adGroupCount, adjustedExtraLength);
            System.arraycopy(adjustedAdGroupMarkers.playedAdGroups, 0, playedAdGroups, adGroupCount, adjustedExtraLength);

            if (hasMarkerChange) {
                final DorisAdEvent adEvent = DorisAdEvent.of(DorisAdEvent.Event.AD_MARKERS_CHANGED);
                adEvent.details.adType = extraMarkersAdType == null ? DorisAdEvent.AdType.IMA_CSAI : extraMarkersAdType;
                adEvent.details.streamId = streamId;
                // count tells how many leading entries of the reused buffers are valid.
                adEvent.details.adMarkers = new DorisAdEvent.AdMarkers(adGroupTimesMs, playedAdGroups, count);
                handleAdEvent(adEvent);
            }
        }
    }

    /**
     * Shifts extra marker times back by offsetMs and keeps only results above 0, packed at the
     * front, in arrays trimmed to the count. Example: [5000, 20000] with offset 10000 gives [10000]
     * and count 1. With offsetMs <= 0 the stored arrays are returned as is.
     */
    private DorisAdEvent.AdMarkers getAdjustedExtraAdGroupMarkers(final long offsetMs) {
        final int adGroupCount = extraAdGroupTimesMs.length;
        // With no shift the stored arrays themselves are returned; the caller only reads from
        // them.
        if (offsetMs <= 0) {
            return new DorisAdEvent.AdMarkers(extraAdGroupTimesMs, extraPlayedAdGroups, adGroupCount);
        }
        // Copies keep the stored extras unshifted, since each pass shifts them by the current seek
        // range start.
        final long[] adGroupTimesMs = Arrays.copyOf(this.extraAdGroupTimesMs, adGroupCount);
        final boolean[] playedAdGroups = Arrays.copyOf(extraPlayedAdGroups, adGroupCount);
        int count = 0;
        for (int i = 0; i < adGroupCount; i++) {
            final long adjustedOffsetMs = extraAdGroupTimesMs[i] - offsetMs;
            if (adjustedOffsetMs > 0) {
                adGroupTimesMs[count] = adjustedOffsetMs;
                playedAdGroups[count] = extraPlayedAdGroups[i];
                count++;
            }
        }
        return new DorisAdEvent.AdMarkers(Arrays.copyOf(adGroupTimesMs, count),
                Arrays.copyOf(playedAdGroups, count), count);
    }

    /**
     * Sets the ad group {@code timesMs} and {@code playedAdGroups} that should be shown in the UI in
     * addition to any ad groups of the media being played.
     *
     * @param streamId         the stream to map ad breaks to
     * @param extraAdGroupTimesMs The extra ad group times, or {@code null} to clear extra ad groups
     *                            (see {@link C#TIME_END_OF_SOURCE}).
     * @param extraPlayedAdGroups If {@code extraAdGroupTimesMs} is {@code null}, this argument is
     *                            ignored and may be null.
     *                            Otherwise, each element indicates whether the corresponding ad
     *                            group has been played.
     */
    public void setExtraAdGroupMarkers(final String streamId,
                                       final DorisAdEvent.AdType extraMarkersAdType,
                                       long[] extraAdGroupTimesMs,
                                       boolean[] extraPlayedAdGroups) {
        this.streamId = streamId;
        this.extraMarkersAdType = extraMarkersAdType;

        // Remembered so that clearing a non-empty set of extras still sends one event with those
        // markers removed.
        final int prevExtraAdGroupCount = this.extraAdGroupTimesMs.length;

        if (extraAdGroupTimesMs == null) {
            this.extraAdGroupTimesMs = new long[0];
            this.extraPlayedAdGroups = new boolean[0];
        } else {
            // The two arrays must be the same length, and a null played array with non-null times
            // fails here.
            Assertions.checkArgument(extraAdGroupTimesMs.length == Assertions.checkNotNull(extraPlayedAdGroups).length);

            // Example: times [1000, 2000, 3000] with played [true, false, false] become [2000,
            // 3000] and [false, false]. When nothing is played, the arrays are kept as given.
            if (ExoConfig.getInstance().isHideMarkerForWatchedAd()) {
                final int length = extraPlayedAdGroups.length;
                int notPlayedCount = 0;
                for (int i = 0; i < length; i++) {
                    if (!extraPlayedAdGroups[i]) {
                        notPlayedCount++;
                    }
                }
                // marker for watched ads won't be shown
                if (notPlayedCount != extraPlayedAdGroups.length) {
                    final long[] notPlayedTimes = new long[notPlayedCount];
                    final boolean[] notPlayedStates = new boolean[notPlayedCount];
                    int j = 0;
                    for (int i = 0; i < extraPlayedAdGroups.length; i++) {
                        if (!extraPlayedAdGroups[i]) {
                            notPlayedTimes[j] = extraAdGroupTimesMs[i];
                            notPlayedStates[j] = false;
                            j++;
                        }
                    }
                    extraAdGroupTimesMs = notPlayedTimes;
                    extraPlayedAdGroups = notPlayedStates;
                }
            }

            // The caller's arrays, or the filtered ones, are stored by reference, so later writes
            // by the caller to them show up in the next marker pass.
            this.extraAdGroupTimesMs = extraAdGroupTimesMs;
            this.extraPlayedAdGroups = extraPlayedAdGroups;
        }
        // Passing null forces a marker event built from the extras alone. Nothing is sent when
        // there were no extras before and there are none now.
        if (this.extraAdGroupTimesMs.length > 0 || prevExtraAdGroupCount > 0) {
            onTimelineChanged(null);
        }
    }

    public boolean isPlayingAd() {
        return isPlayingAd;
    }
}
