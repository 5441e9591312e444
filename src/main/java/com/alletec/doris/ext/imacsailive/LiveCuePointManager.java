package com.alletec.doris.ext.imacsailive;

import static androidx.media3.common.util.Util.msToUs;
import static androidx.media3.common.util.Util.usToMs;

import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;

import com.alletec.doris.DorisPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Drives the cue point lifecycle for a live stream. It keeps the received cue points in order,
 * runs one Handler timer at a time, and fires prepare, enter and exit events for one active cue
 * point at a time. Times are wall-clock microseconds unless a name says Ms.
 */
public final class LiveCuePointManager {

    private static final String TAG = "LiveCuePointManager";

    // the planned duration used when a cue point has no valid planned duration (15 minutes)
    private static final long CUE_POINT_SAFETY_DURATION_US = 15 * 60 * 1000 * 1000L;
    private static final long CUE_POINT_SAFETY_MARGIN_US = 0L;
    // how long before its start a cue point gets prepared
    private static final long CUE_POINT_PREPARE_US = 8 * 1000 * 1000L;
    // minimal change of the window wall time before the ad markers are rebuilt
    private static final long CUE_POINT_AD_MARKERS_INTERVAL_US = 3 * 1000 * 1000L;
    // delays up to this value are handled immediately instead of posting a timer
    private static final long CUE_POINT_TIMER_DEVIATION_MS = 150L;

    /**
     * Events for one cue point come in the order prepare, enter, exit. This class always passes
     * forceRestart as false.
     */
    public interface Listener {
        void onCuePointPrepareEvent(@NonNull final String cuePointId, final long cueDurationUs, final boolean forceRestart);

        void onCuePointEnterEvent(@NonNull final String cuePointId);

        void onCuePointExitEvent(@NonNull final String cuePointId);
    }

    /**
     * timesMs and playedStates are parallel arrays of the same length. The times are in ms
     * relative to windowWallTimeUs.
     */
    public static class LiveAdMarkers {
        public final long[] timesMs;
        public final boolean[] playedStates;
        public final long windowWallTimeUs;

        public LiveAdMarkers(long windowWallTimeUs, long[] timesMs, boolean[] playedStates) {
            this.windowWallTimeUs = windowWallTimeUs;
            this.timesMs = timesMs;
            this.playedStates = playedStates;
        }
    }

    /**
     * Immutable. Changes produce copies, and the collector swaps the copy into its slot and into
     * activeCuePoint.
     */
    public static class LiveCuePoint {
        // arbitrary ID for internal identifiers
        public final String id;
        // the raw ID of the cue point as it was received
        public final String rawId;
        /**
         * Indicates the state of specified CuePoint instance:
         *
         * <li>0: Pending, will be played in ads.</li>
         * <li>1: Ready, will be played in ads.</li>
         * <li>2: Started, will be skipped in ads.</li>
         * <li>3: Played, will be skipped in ads.</li>
         * <li>4: Error, will be skipped in ads.</li>
         */
        public final int state;
        public final long startWallTimeUs;
        public final long plannedDurationUs;
        // Long.MAX_VALUE until the end of the cue point is known
        public final long endWallTimeUs;

        public LiveCuePoint(@NonNull final String id, @NonNull final String rawId,
                            long startWallTimeUs, long plannedDurationUs) {
            // A newly received cue point starts in state 1 (Ready) with no known end.
            this(id, rawId, startWallTimeUs, plannedDurationUs, Long.MAX_VALUE, 1);
        }

        private LiveCuePoint(@NonNull final String id, @NonNull final String rawId,
                             long startWallTimeUs, long plannedDurationUs, long endWallTimeUs, int state) {
            this.id = id;
            this.rawId = rawId;
            this.startWallTimeUs = startWallTimeUs;
            // A planned duration of zero or less falls back to the 15-minute safety duration.
            this.plannedDurationUs = plannedDurationUs > 0 ? plannedDurationUs : CUE_POINT_SAFETY_DURATION_US;
            this.endWallTimeUs = endWallTimeUs;
            this.state = state;
        }

        public LiveCuePoint copyWithEndTime(long endWallTimeUs) {
            // Only keep the firstly-received end time.
            return hasCueIn() ? this :
                    new LiveCuePoint(id, rawId, startWallTimeUs, plannedDurationUs, endWallTimeUs, state);
        }

        /**
         * Returning the same instance when nothing changes keeps the identity comparison in
         * updateCuePoint valid.
         */
        public LiveCuePoint copyWithState(int newState) {
            return state == newState ? this :
                    new LiveCuePoint(id, rawId, startWallTimeUs, plannedDurationUs, endWallTimeUs, newState);
        }

        public long getDurationUs() {
            return hasCueIn() ? endWallTimeUs - startWallTimeUs : plannedDurationUs;
        }

        public boolean hasCueIn() {
            return endWallTimeUs != Long.MAX_VALUE;
        }

        public boolean isPrepareTime(long wallTimeUs) {
            if (!isValidWallTimeUs(wallTimeUs)) {
                return false;
            }

            // Also true once the start has passed, because the difference is then negative. For
            // example, a start 7 s ahead gives 7,000,000 < 8,000,000.
            return startWallTimeUs - wallTimeUs < CUE_POINT_PREPARE_US;
        }

        public boolean isForceEndTime(long wallTimeUs) {
            if (!isValidWallTimeUs(wallTimeUs)) {
                return false;
            }

            // Only a cue point with no received end can be force-ended, and only once the planned
            // end has been reached.
            return !hasCueIn() && getSafetyPlannedEndTimeUs() <= wallTimeUs;
        }

        public boolean shouldPlayAds() {
            return state == 0 || state == 1;
        }

        public long getSafetyStartTimeUs() {
            return startWallTimeUs - CUE_POINT_SAFETY_MARGIN_US;
        }

        public long getSafetyPlannedEndTimeUs() {
            return startWallTimeUs + plannedDurationUs;
        }

        public String getStateString() {
            switch (state) {
                case 0:
                    return "_";
                case 1:
                    return "R";
                case 2:
                    return "S";
                case 3:
                    return "P";
                case 4:
                    return "!";
            }

            return "?";
        }
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final AtomicLong cuePointAtomicId = new AtomicLong(0);
    private final LiveCuePointCollector cuePointCollector = new LiveCuePointCollector();

    private final DorisPlayer player;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so every timer
     * runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable cuePointTimerRunnable = this::advanceCuePointTimer;
    private final Runnable cuePointEnterRunnable = this::processEnterCuePoint;
    private final Runnable cuePointExitRunnable = this::processExitCuePoint;

    private boolean isPaused;
    private boolean hasCuePointTimer;
    // the ID of the cue point whose ads failed
    @Nullable
    private String errorCuePointId;
    @Nullable
    private LiveCuePoint activeCuePoint;
    // C.TIME_UNSET while outside a cue point
    private long elapsedRealtimeOffsetUs = UNSET_ELAPSED_REALTIME_OFFSET;
    private static final long UNSET_ELAPSED_REALTIME_OFFSET = C.TIME_UNSET;

    public LiveCuePointManager(final DorisPlayer dorisPlayer) {
        player = dorisPlayer;
    }

    public void addListener(@NonNull final Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull final Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Adjusts a seek position so that it doesn't land inside a cue point.
     *
     * @return the start position of the cue point when the seek position falls into it,
     * otherwise the original position.
     */
    public long adjustSeekPosition(long seekPositionMs) {
        // Negative seek positions are clamped to 0.
        seekPositionMs = seekPositionMs < 0 ? 0 : seekPositionMs;
        long windowWallTimeUs = getWindowWallTimeUs();
        long wallTimeUs = msToUs(seekPositionMs) + windowWallTimeUs;
        LiveCuePoint cuePoint = cuePointCollector.getCuePointForTime(wallTimeUs);
        if (cuePoint == null) {
            cuePoint = cuePointCollector.getCuePointAfterTime(wallTimeUs);
        }
        // With a zero safety margin, a cue point found "after" the position only matches when it
        // starts exactly there. Example: window start W, cue from W+60 s to W+90 s, seek 75,000 ms
        // gives 60,000 ms. Math.max keeps a cue point that began before the window at position 0.
        if (cuePoint != null && wallTimeUs >= cuePoint.getSafetyStartTimeUs()) {
            seekPositionMs = Math.max(0, usToMs(cuePoint.getSafetyStartTimeUs() - windowWallTimeUs));
        }

        return seekPositionMs;
    }

    public void mayAdvanceCuePointTimer() {
        // Only advance when not paused and no cue point is active.
        if (!isPaused && activeCuePoint == null) {
            advanceCuePointTimer();
        }
    }

    public void startLiveAds(@NonNull final String rawId,
                             long plannedStartWallTimeUs,
                             long plannedDurationUs) {
        String cuePointId = "cue-" + cuePointAtomicId.incrementAndGet();
        LiveCuePoint cuePoint = new LiveCuePoint(cuePointId, rawId,
                plannedStartWallTimeUs, plannedDurationUs);

        // The collector decides whether the new cue point is appended, merged or ignored.
        cuePointCollector.commitCuePoint(cuePoint);

        mayAdvanceCuePointTimer();
    }

    public void endLiveAds(@NonNull final String rawId, long endWallTimeUs) {
        LiveCuePoint cuePoint = cuePointCollector.getLastCuePoint();
        // Only the newest stored cue point can be ended, and only by a matching rawId. Ends for
        // any other ID are dropped.
        if (cuePoint == null || !Util.areEqual(rawId, cuePoint.rawId)) {
            return;
        }
        // An end at or before the start is ignored.
        if (endWallTimeUs > cuePoint.startWallTimeUs) {
            cuePoint = cuePoint.copyWithEndTime(endWallTimeUs);
            cuePointCollector.commitCuePoint(cuePoint);
        }
    }

    public void updateCuePointState(@Nullable final String cuePointId, int state) {
        if (cuePointId == null) {
            return;
        }

        cuePointCollector.updateCuePointState(cuePointId, state);
        // Only the most recent failed ID is kept. setActiveCuePoint clears it.
        if (state == 4 /* = error state */) {
            errorCuePointId = cuePointId;
        }
    }

    /**
     * @return the ad markers of the stored cue points relative to the window start, or null when
     * there are none or they haven't changed enough since the last call.
     */
    @Nullable
    public LiveAdMarkers getAdMarkers() {
        long wallTimeUs = getWindowWallTimeUs();
        return cuePointCollector.getAdMarkers(wallTimeUs);
    }

    public void pause() {
        isPaused = true;
        // Inside a cue point, the active cue point and realtime offset are kept, so resume
        // continues the same cue point.
        if (isOutsideCuePoint()) {
            // Clear the state so that 'advanceCuePointTimer' rebuilds it from the player position
            // after resuming.
            resetAll();
        } else {
            resetCuePointTimer(false);
        }
    }

    public void resume() {
        isPaused = false;
        advanceCuePointTimer();
    }

    public void release() {
        isPaused = false;
        listeners.clear();
        cuePointCollector.reset();
        resetAll();
    }

    public void resetAll() {
        resetCuePointTimer(false);
        setActiveCuePoint(null);
    }

    private void resetCuePointTimer(boolean hasTimer) {
        // Clear up all timer tasks.
        // Set 'true' to avoid 'prepareEnterCuePoint' and 'prepareExitCuePoint' to create another one.
        hasCuePointTimer = hasTimer;
        // Removes every pending runnable on this handler, including the 500 ms poll and any enter
        // or exit timer.
        handler.removeCallbacksAndMessages(null);
    }

    private void initElapsedRealtime(long activeWallTimeUs) {
        // Record the offset between 'elapsedRealtime' and the wall time when entering a cue point.
        if (isOutsideCuePoint()) {
            // The offset turns elapsedRealtime into wall time, so the exit delay no longer depends
            // on the playback position. Example: entering at wall 100 s with elapsedRealtime 40 s
            // gives an offset of 60 s. An end at 130 s is then due when elapsedRealtime reaches 70
            // s.
            elapsedRealtimeOffsetUs = activeWallTimeUs - msToUs(SystemClock.elapsedRealtime());
        }
    }

    private void advanceCuePointTimer() {
        // Removing first prevents two polling chains from running at once.
        handler.removeCallbacks(cuePointTimerRunnable);
        if (isPaused) {
            return;
        }

        if (activeCuePoint == null) {
            // This is C.TIME_UNSET while an ad plays. No cue point is then found, and polling
            // stops until the timer is advanced again.
            long playbackWallTimeUs = getPlaybackWallTimeUs();
            // Pick the next cue point at or after the playback position.
            LiveCuePoint cuePoint = cuePointCollector.getCuePointAfterTime(playbackWallTimeUs);
            // A cue point whose ads failed is never made active from here.
            if (cuePoint == null || hasAdError(cuePoint)) {
                return;
            }

            Log.i(TAG, String.format("active cue point #%s at %tT, [%s], %s",
                    cuePoint.id, new Date(usToMs(playbackWallTimeUs)),
                    cuePointCollector.log(cuePoint), cuePointCollector.logAll()));
            setActiveCuePoint(cuePoint);
        }

        processCuePointTimer();

        // hasCuePointTimer is true only while an enter or exit timer is posted, so polling and
        // those timers never run together.
        if (!hasCuePointTimer) {
            // Poll again until an enter or exit timer has been set up.
            handler.postDelayed(cuePointTimerRunnable, 500);
        }
    }

    private void processCuePointTimer() {
        // See if it's time to prepare, enter or exit the CuePoint
        if (isOutsideCuePoint()) {
            long playbackWallTimeUs = getPlaybackWallTimeUs();
            if (activeCuePoint.isPrepareTime(playbackWallTimeUs)) {
                prepareEnterCuePoint(playbackWallTimeUs);
            }
        } else if (activeCuePoint.hasCueIn()) {
            prepareExitCuePoint();
        } else {
            // The forced end is judged against the live edge rather than the playback position, so
            // a viewer behind live still exits once the stream passes the planned end.
            long liveEdgeWallTimeUs = getLiveEdgeWallTimeUs();
            if (activeCuePoint.isForceEndTime(liveEdgeWallTimeUs)) {
                // No end has been received before the planned end, so use the planned one.
                cuePointCollector.forceUpdateEndTime(activeCuePoint);
                prepareExitCuePoint();
            }
        }
    }

    private void prepareEnterCuePoint(long activeWallTimeUs) {
        // Ensure no more enter timer is running now
        if (hasCuePointTimer) {
            return;
        }

        String cuePointId = getCuePointId();
        for (Listener listener : listeners) {
            listener.onCuePointPrepareEvent(cuePointId, activeCuePoint.getDurationUs(), false);
        }

        // An unknown playback wall time enters at once rather than waiting.
        if (!shouldEnterCuePoint(activeWallTimeUs)) {
            return;
        }

        Log.i(TAG, "immediately enter cue point #" + cuePointId);
        // In the immediate path, the offset is anchored at the playback wall time. The later call
        // in processEnterCuePoint is then a no-op because the cue point is already entered.
        initElapsedRealtime(activeWallTimeUs);
        processEnterCuePoint();
    }

    private boolean shouldEnterCuePoint(long playbackWallTimeUs) {
        // Negative when the start has passed, which always allows entering.
        long delayMs = usToMs(activeCuePoint.startWallTimeUs - playbackWallTimeUs);
        // Enter now if the wall time is invalid or the start is close enough, otherwise set up a timer.
        boolean canEnter = !isValidWallTimeUs(playbackWallTimeUs) || delayMs <= CUE_POINT_TIMER_DEVIATION_MS;
        if (canEnter) {
            return true;
        }

        Log.i(TAG, String.format("setup the timer of entering #%s, delay %.1fs", getCuePointId(), msToS(delayMs)));
        resetCuePointTimer(true);
        handler.postDelayed(cuePointEnterRunnable, delayMs);
        return false;
    }

    private void processEnterCuePoint() {
        // The timer callback checks again. If playback has drifted, for example after buffering, a
        // new enter timer is posted instead.
        if (!shouldEnterCuePoint(getPlaybackWallTimeUs())) {
            return;
        }

        String cuePointId = getCuePointId();
        // On the timer path, the offset is anchored at the cue point start, not at the current
        // position.
        initElapsedRealtime(activeCuePoint.startWallTimeUs);
        // Clearing the flag lets advanceCuePointTimer set up the exit timer or resume polling.
        resetCuePointTimer(false);
        for (Listener listener : listeners) {
            listener.onCuePointEnterEvent(cuePointId);
        }

        // Prepare exiting timer if the CuePoint has its 'endTime' information
        advanceCuePointTimer();
    }

    private void prepareExitCuePoint() {
        // Ensure no more countdown timer is running now
        if (hasCuePointTimer) {
            return;
        }

        String cuePointId = getCuePointId();
        // Converts the end wall time into an elapsedRealtime deadline, then subtracts the current
        // realtime. An end that has already passed gives a negative delay and exits at once.
        long delayMs = usToMs(activeCuePoint.endWallTimeUs - elapsedRealtimeOffsetUs);
        delayMs -= SystemClock.elapsedRealtime();

        if (delayMs <= CUE_POINT_TIMER_DEVIATION_MS || hasAdError(activeCuePoint)) {
            Log.i(TAG, "immediately exit cue point #" + cuePointId);

            // End it immediately because its end time has been reached or its ads failed
            processExitCuePoint();
            return;
        }

        Log.i(TAG, String.format("setup the timer of exiting #%s, delay %.1fs", cuePointId, msToS(delayMs)));
        resetCuePointTimer(true);
        handler.postDelayed(cuePointExitRunnable, delayMs);
    }

    private void processExitCuePoint() {
        // Retrieve the cuePointId before it will be set to 'null'
        String cuePointId = getCuePointId();
        // Also clears the error ID and the offset, so isOutsideCuePoint becomes true before
        // listeners hear the exit.
        setActiveCuePoint(null);
        resetCuePointTimer(false);
        for (Listener listener : listeners) {
            listener.onCuePointExitEvent(cuePointId);
        }

        // Advance waiting for the next CuePoint.
        advanceCuePointTimer();
    }

    private boolean hasAdError(final LiveCuePoint cuePoint) {
        // The error state stays on the cue point after setActiveCuePoint clears errorCuePointId,
        // so a failed cue point that is left at or before its start is not made active again.
        return cuePoint != null && (cuePoint.id.equals(errorCuePointId) || cuePoint.state == 4);
    }

    @Nullable
    private String getCuePointId() {
        return activeCuePoint == null ? null : activeCuePoint.id;
    }

    public boolean isOutsideCuePoint() {
        return elapsedRealtimeOffsetUs == UNSET_ELAPSED_REALTIME_OFFSET;
    }

    /**
     * @return the wall time of the start of the player window, in microseconds.
     */
    private long getWindowWallTimeUs() {
        return msToUs(player.getWindowStartTime());
    }

    /**
     * @return the wall time of the live edge, which is the window start plus the duration.
     */
    private long getLiveEdgeWallTimeUs() {
        return msToUs(player.getWindowStartTime() + player.getDuration());
    }

    /**
     * @return the wall time of the current playback position, or {@link C#TIME_UNSET} while an ad
     * is playing.
     */
    private long getPlaybackWallTimeUs() {
        // The ExoPlayer position during an ad is not a content position, so no wall time is
        // reported then.
        return player.getExoPlayer().isPlayingAd() ?
                C.TIME_UNSET : msToUs(player.getWindowStartTime() + player.getCurrentPosition());
    }

    private static float msToS(long timestampMs) {
        return timestampMs == C.TIME_UNSET ? timestampMs : timestampMs / 1000.f;
    }

    private static float usToS(long timestampUs) {
        return timestampUs == C.TIME_UNSET ? timestampUs : timestampUs / 1000000.f;
    }

    private static boolean isValidWallTimeUs(long wallTimeUs) {
        // Rejects C.TIME_UNSET, zero and any other value up to 1000 µs, treating them as unknown.
        return wallTimeUs > 1000;
    }

    private void setActiveCuePoint(@Nullable final LiveCuePoint cuePoint) {
        // Switching the active cue point always drops the error marker and the realtime offset.
        errorCuePointId = null;
        elapsedRealtimeOffsetUs = UNSET_ELAPSED_REALTIME_OFFSET;
        activeCuePoint = cuePoint;
    }

    // Ring buffer of the cue points, ordered by start time.
    private class LiveCuePointCollector {

        private static final int CAPACITY_INCREMENT = 10;

        private int capacity = CAPACITY_INCREMENT;
        private LiveCuePoint[] cuePoints = new LiveCuePoint[capacity];
        private int firstIndex;
        private int length;

        @Nullable
        private LiveAdMarkers lastAdMarkers;

        /**
         * Stores the new cue point, uses it to set the end time of the last one when both start at
         * the same time, or ignores it when it overlaps the last one.
         */
        public synchronized void commitCuePoint(@NonNull final LiveCuePoint newCuePoint) {
            // Drop the cue points which have ended before the window start.
            advanceCuePoints();

            LiveCuePoint tailCuePoint = getLastCuePoint();
            if (tailCuePoint != null) {
                // This is the endLiveAds path. The copy keeps the same start and gains an end, so
                // it replaces the last slot instead of being appended.
                if (newCuePoint.hasCueIn() && !tailCuePoint.hasCueIn() &&
                        tailCuePoint.startWallTimeUs == newCuePoint.startWallTimeUs) {
                    // The new one carries the end time of the last one.
                    updateCuePoint(length - 1, newCuePoint);
                    Log.i(TAG, "update endTime of #" + newCuePoint.id + ", [" + log(newCuePoint) +
                            "], " + logAll());

                    return;
                }

                // The comparison is strict. A new cue point starting exactly at the planned end of
                // an open tail keeps the tail's end unset and is then ignored.
                if (!tailCuePoint.hasCueIn() &&
                        tailCuePoint.getSafetyPlannedEndTimeUs() < newCuePoint.startWallTimeUs) {
                    // Set the missing end time of the last one from its planned duration.
                    tailCuePoint = forceUpdateEndTime(tailCuePoint);
                }
                // Overlap includes an end equal to the new start. Dropping overlaps keeps the
                // buffer ordered by start and free of overlaps, which the lookups rely on.
                if (tailCuePoint.endWallTimeUs >= newCuePoint.startWallTimeUs) {
                    // The new one overlaps the last one.
                    Log.i(TAG, "ignore cue point #" + newCuePoint.id + ", [" + log(newCuePoint) +
                            "], " + logAll());

                    return;
                }
            }

            cuePoints[getRelativeIndex(length)] = newCuePoint;
            // Invalidating the cache makes getAdMarkers rebuild regardless of the 3 s threshold.
            lastAdMarkers = null;
            // The buffer grows once it is full, keeping a free slot at getRelativeIndex(length).
            // Example: capacity 10 and firstIndex 4 copy slots 4–9 to 0–5 and slots 0–3 to 6–9 in
            // an array of 20.
            if (++length == capacity) {
                int newCapacity = capacity + CAPACITY_INCREMENT;
                LiveCuePoint[] newCuePoints = new LiveCuePoint[newCapacity];
                System.arraycopy(cuePoints, firstIndex, newCuePoints, 0, capacity - firstIndex);
                System.arraycopy(cuePoints, 0, newCuePoints, capacity - firstIndex, firstIndex);
                cuePoints = newCuePoints;

                capacity = newCapacity;
                firstIndex = 0;
            }

            Log.i(TAG, "append cue point #" + newCuePoint.id + ", [" + log(newCuePoint) +
                    "], " + logAll());
        }

        public synchronized LiveCuePoint forceUpdateEndTime(@NonNull final LiveCuePoint cuePoint) {
            // Writes to the last slot whatever cuePoint is, so the caller must pass the last
            // stored cue point. If it already has an end, the same instance is kept.
            LiveCuePoint newCuePoint = cuePoint.copyWithEndTime(cuePoint.getSafetyPlannedEndTimeUs());
            newCuePoint = updateCuePoint(length - 1, newCuePoint);
            Log.i(TAG, "force to update endTime of #" + newCuePoint.id +
                    ", [" + log(newCuePoint) + "], " + logAll());

            return newCuePoint;
        }

        public synchronized void updateCuePointState(@NonNull final String cuePointId, int state) {
            for (int i = length - 1; i >= 0; i--) {
                LiveCuePoint cuePoint = cuePoints[getRelativeIndex(i)];
                if (cuePointId.equals(cuePoint.id)) {
                    cuePoint = updateCuePoint(i, cuePoint.copyWithState(state));
                    lastAdMarkers = null;
                    Log.i(TAG, "update state of #" + cuePointId + ", [" + log(cuePoint) + "], " + logAll());

                    break;
                }
            }
        }

        public synchronized void advanceCuePoints() {
            long wallTimeUs = getWindowWallTimeUs();
            if (!isValidWallTimeUs(wallTimeUs)) {
                return;
            }

            int count = 0;
            LiveCuePoint lastCuePoint = null;
            // Stops at the first cue point still running. A cue point with no end (Long.MAX_VALUE)
            // is never discarded.
            for (; count < length; count++) {
                LiveCuePoint cuePoint = cuePoints[getRelativeIndex(count)];
                if (wallTimeUs < cuePoint.endWallTimeUs) {
                    break;
                }

                lastCuePoint = cuePoint;
            }

            if (count > 0) {
                discard(count);
                lastAdMarkers = null;

                Log.i(TAG, "discard cue points [count=" + count + ", lastDiscard=" + log(lastCuePoint) +
                        "], " + logAll());
            }
        }

        @Nullable
        public synchronized LiveCuePoint getFirstCuePoint() {
            return length > 0 ? cuePoints[getRelativeIndex(0)] : null;
        }

        @Nullable
        public synchronized LiveCuePoint getLastCuePoint() {
            return length > 0 ? cuePoints[getRelativeIndex(length - 1)] : null;
        }

        @Nullable
        public synchronized LiveCuePoint getCuePointForTime(long wallTimeUs) {
            if (!isValidWallTimeUs(wallTimeUs)) {
                return null;
            }

            // Note that this is exhaustive, but should be fine as we assume there won't be many cue
            // points stored in the array at the same time.
            for (int i = length - 1; i >= 0; i--) {
                LiveCuePoint cuePoint = cuePoints[getRelativeIndex(i)];
                // Searching from the newest, the first cue point that has started decides the
                // result. Older ones are not checked because they end before it starts.
                if (wallTimeUs >= cuePoint.getSafetyStartTimeUs()) {
                    return wallTimeUs >= cuePoint.endWallTimeUs ? null : cuePoint;
                }
            }

            return null;
        }

        @Nullable
        public synchronized LiveCuePoint getCuePointAfterTime(long wallTimeUs) {
            if (!isValidWallTimeUs(wallTimeUs)) {
                return null;
            }

            for (int i = 0; i < length; i++) {
                LiveCuePoint cuePoint = cuePoints[getRelativeIndex(i)];
                // A cue point starting exactly at wallTimeUs counts as "after".
                if (wallTimeUs > cuePoint.startWallTimeUs) {
                    continue;
                }

                return cuePoint;
            }

            return null;
        }

        @Nullable
        public synchronized LiveAdMarkers getAdMarkers(long windowWallTimeUs) {
            // Do nothing if there's no cue point or the specified wall time is invalid
            if (length == 0 || !isValidWallTimeUs(windowWallTimeUs)) {
                return null;
            }

            long deltaTimeUs = lastAdMarkers == null ?
                    Long.MAX_VALUE : Math.abs(windowWallTimeUs - lastAdMarkers.windowWallTimeUs);
            // Window shifts under 3 s return null unless a change invalidated the cache.
            if (deltaTimeUs < CUE_POINT_AD_MARKERS_INTERVAL_US) {
                return null;
            }

            // Skip the first cue point when it started before the window start.
            int skipCount = cuePoints[getRelativeIndex(0)].startWallTimeUs < windowWallTimeUs ? 1 : 0;
            int adMarkerCount = length - skipCount;
            // When the count matches, the arrays of the previous LiveAdMarkers are overwritten in
            // place, so an earlier result sees the new values.
            boolean reuse = lastAdMarkers != null && lastAdMarkers.timesMs.length == adMarkerCount;
            long[] timesMs = reuse ? lastAdMarkers.timesMs : new long[adMarkerCount];
            boolean[] playedStates = reuse ? lastAdMarkers.playedStates : new boolean[adMarkerCount];
            for (int i = skipCount; i < length; i++) {
                final LiveCuePoint cuePoint = cuePoints[getRelativeIndex(i)];
                int adMarkerIndex = i - skipCount;
                // Example: a window at 1,000 s and a cue start at 1,030 s give 30,000 ms.
                timesMs[adMarkerIndex] = usToMs(cuePoint.startWallTimeUs - windowWallTimeUs);
                // States 2–4 show as played.
                playedStates[adMarkerIndex] = !cuePoint.shouldPlayAds();
            }

            return lastAdMarkers = new LiveAdMarkers(windowWallTimeUs, timesMs, playedStates);
        }

        /**
         * Internal setter, update queue and active cue point both by the specified index.
         */
        private LiveCuePoint updateCuePoint(int index, @NonNull final LiveCuePoint newCuePoint) {
            if (index >= 0 && index < length) {
                int relativeIndex = getRelativeIndex(index);
                LiveCuePoint oldCuePoint = cuePoints[relativeIndex];
                // Identity comparison keeps activeCuePoint pointing at the current copy, so the
                // timer logic sees new ends and states.
                if (activeCuePoint == oldCuePoint) {
                    activeCuePoint = newCuePoint;
                }
                cuePoints[relativeIndex] = newCuePoint;
            }

            return newCuePoint;
        }

        public String logAll() {
            StringBuilder sb = new StringBuilder("cuePoints{count=").append(length);
            if (length > 0) {
                sb.append(", first=").append(log(getFirstCuePoint()));
            }
            if (length > 1) {
                sb.append(", last=").append(log(getLastCuePoint()));
            }
            return sb.append("}").toString();
        }

        public String log(@Nullable final LiveCuePoint cuePoint) {
            return cuePoint == null ? "LiveCuePoint{}" :
                    String.format("LiveCuePoint{start=%tT, end=%tT, dur=%.1f, id=%s, eventId=%s, state=%s}",
                            new Date(cuePoint.startWallTimeUs / 1000L),
                            new Date(cuePoint.endWallTimeUs / 1000L),
                            usToS(cuePoint.getDurationUs()),
                            cuePoint.id, cuePoint.rawId, cuePoint.getStateString());
        }

        private void discard(int count) {
            length -= count;
            firstIndex += count;
            // One subtraction is enough because count never exceeds length.
            if (firstIndex >= capacity) {
                firstIndex -= capacity;
            }
        }

        private int getRelativeIndex(int index) {
            int relativeIndex = firstIndex + index;
            // Valid only for index < capacity, which callers keep by staying below length.
            return relativeIndex >= capacity ? relativeIndex - capacity : relativeIndex;
        }

        public void reset() {
            length = 0;
            firstIndex = 0;
        }
    }
}
