/*
 * Tracks the ad breaks of one playback and turns playhead reports into advert and break start/end
 * callbacks, tracking beacons and timeline marker updates. Breaks sit in one array that is assumed
 * to be ordered by start time. updateBreaks merges new breaks in, updateTimelinePlayhead drops
 * breaks already passed, and each replacement goes through setBreaks so the markers are
 * recomputed. updateAdvertPlayhead resolves the clip at the reported position, and
 * refreshBreaksState swaps currentAdvert and currentBreak, raising end callbacks before start
 * ones. The scale methods convert between playhead, timeline and seekbar positions, using
 * windowPlayheadMs and the break durations.
 */
package com.alletec.doris.common.ad.sdk;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alletec.doris.common.ad.sdk.AdvertBreakClip.ClickThrough;
import com.alletec.doris.common.ad.sdk.AdvertSessionManager.AnalyticEvent;
import com.alletec.doris.common.ad.sdk.internal.AdvertEventHandler;
import com.alletec.doris.common.ad.util.AdUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public final class AdvertSession {

  private static final String TAG = "AdSdkSession";
  /**
   * In live sessions, updateTimelinePlayhead recomputes markers only when more than this many
   * milliseconds of elapsedRealtime have passed since the last refresh.
   */
  private static final long CHECK_LIVE_AD_MARKERS_FREQUENCY_MS = 3_000;


  public final String id;
  public final boolean isLive;
  public final boolean excludeAdsInTimeline;

  /**
   * Replaced as a whole through setBreaks and never edited in place; methods copy the reference
   * into a local and work on that snapshot.
   */
  private AdvertBreak[] breaks;
  final AdvertEventHandler eventHandler;

  private AdvertMarkers currentMarkers;
  /**
   * External id from setSessionId; null until a non-empty id is given.
   */
  private String sid;

  /**
   * elapsedRealtime of the last live marker refresh; refreshMarkers stores 0 when not live.
   */
  private long markersRefreshMs;

  private AdvertBreakClip currentAdvert;
  private AdvertBreak currentBreak;

  /**
   * Last position passed to updateTimelinePlayhead; the playhead/timeline scale methods offset by
   * it.
   */
  private long windowPlayheadMs;

  /**
   * Uid of the advert most recently left in refreshBreaksState; updateAdvertPlayhead ignores
   * reports for it so it is not started again.
   */
  private String lastAdvertUid;

  AdvertSession(boolean isLive, boolean excludeAdsInTimeline) {
    this.id = UUID.randomUUID().toString();
    this.isLive = isLive;
    this.excludeAdsInTimeline = excludeAdsInTimeline;

    this.eventHandler = new AdvertEventHandler();
    // Going through setBreaks makes currentMarkers start as an empty marker set instead of null.
    setBreaks(new AdvertBreak[0]);

    Log.i(TAG, "Initialize session, " + id);
  }

  void updateTimelinePlayhead(long timelinePlayheadMs) {
    windowPlayheadMs = timelinePlayheadMs;
    AdvertBreak[] breaks = this.breaks;
    int length = breaks.length;

    // Scans back from the last break to the last one that ended before the playhead; that break
    // and all before it are dropped. Example: ends 10, 20, 30 with playhead 25 stop at index 1,
    // keeping only the break that ends at 30.
    int breakIndex = length - 1;
    while (breakIndex >= 0 && getEndMs(breaks[breakIndex]) >= timelinePlayheadMs) {
      breakIndex--;
    }

    // The array is replaced and listeners are told only when at least one break was passed.
    if (breakIndex >= 0) {
      int futureBreakCount = length - breakIndex - 1;
      AdvertBreak[] futureBreaks = new AdvertBreak[futureBreakCount];
      if (futureBreakCount > 0) {
        System.arraycopy(breaks, breakIndex + 1, futureBreaks, 0, futureBreakCount);
      }

      setBreaks(futureBreaks);
      eventHandler.raiseAnalyticUpdateCallback(this);
    }

    // Markers depend on windowPlayheadMs, which just changed, so live streams refresh them here on
    // a throttle.
    if (isLive) {
      if (SystemClock.elapsedRealtime() - markersRefreshMs > CHECK_LIVE_AD_MARKERS_FREQUENCY_MS) {
        refreshMarkers();
      }
    }
  }

  void updateAdvertPlayhead(long timelinePlayheadMs, int breakOffsetMs,
                            long advertPlayheadMs) {
    // The break is looked up by the timeline position as text, then the clip inside it by
    // breakOffsetMs.
    AdvertBreak adBreak = AdUtil.getAdBreak(String.valueOf(timelinePlayheadMs), breaks);
    AdvertBreakClip adClip = AdUtil.getBreakClip(breakOffsetMs, adBreak);

    if (adClip == null) {
      Log.w(TAG, String.format(
          "updateAdTimeline ignore, advert not found, [%.3f, %.3f, %d], session %s",
          AdUtil.msToS(timelinePlayheadMs), AdUtil.msToS(advertPlayheadMs), breakOffsetMs, toText()
      ));
      return;
    }
    if (adClip.uid.equals(lastAdvertUid)) {
      return;
    }
    // Transition callbacks come first, then the beacons due at advertPlayheadMs for the advert
    // that is now current.
    refreshBreaksState(false, adClip, adBreak);
    refreshAdvertState(advertPlayheadMs);
  }

  /**
   * A null or empty newBreaks clears every break. Otherwise both arrays are walked in startMs
   * order. An old break that starts before a new one is dropped, and an old break with the same
   * start is replaced. Old breaks after the last new one are kept; once the old breaks run out,
   * the rest of newBreaks is appended.
   */
  void updateBreaks(AdvertBreakClip adClip, AdvertBreak triggerAdBreak, AdvertBreak[] newBreaks) {
    int addCount = newBreaks == null ? 0 : newBreaks.length;
    AdvertBreak[] breaks = this.breaks;
    int length = breaks == null ? 0 : breaks.length;

    if (addCount == 0) {
      if (length != 0) {
        setBreaks(new AdvertBreak[0]);
        eventHandler.raiseAnalyticUpdateCallback(this);
      }
      return; // Nothing to add
    }

    // Worst-case size, reduced once for each old break dropped or replaced. Example: old starts
    // 10, 20, 30 and new starts 20, 40 give 5, then 4 (10 dropped), 3 (20 replaced), 2 (30
    // dropped), so the result is new 20, 40.
    int newLength = length + addCount;
    AdvertBreak[] allBreaks = new AdvertBreak[newLength];

    // With no old breaks, the oldIndex check stops the loop at once, so all of newBreaks is
    // appended below.
    long lastBreakTimeMs = length == 0 ? -1 : breaks[length - 1].startMs;
    boolean hasChange = false;

    int oldIndex = 0;
    int sessionIndex = 0;
    int allLength = newLength;

    for (AdvertBreak breakToAdd : newBreaks) {
      while (oldIndex < length && breakToAdd.startMs > breaks[oldIndex].startMs) {
        oldIndex++;
        allLength--;
      }

      // Past the last old break, this new break and the rest of newBreaks are appended below.
      if (breakToAdd.startMs > lastBreakTimeMs || oldIndex >= length) {
        break;
      }

      AdvertBreak oldBreak = breaks[oldIndex];
      if (breakToAdd.startMs == oldBreak.startMs) {
        allLength--;
        // A replacement counts as a change only if it differs from the old break.
        hasChange |= !AdvertBreak.areEqual(breakToAdd, oldBreak);
        allBreaks[sessionIndex++] = breakToAdd;
        oldIndex++;
      } else {
        // A new break that starts before the current old one is inserted without consuming the old
        // one.
        allBreaks[sessionIndex++] = breakToAdd;
        hasChange = true;
      }
    }

    if (allLength != newLength) {
      allBreaks = Arrays.copyOf(allBreaks, allLength);
    }

    // The loop stops early only after oldIndex has passed every old break, and otherwise newBreaks
    // is used up, so toCopy counts the leftovers of a single side.
    if (allLength > sessionIndex) {
      int toCopy = allLength - sessionIndex;
      // Either old breaks are left after the last new one, or the rest of newBreaks is.
      boolean oldLeft = oldIndex < length;
      //noinspection SuspiciousSystemArraycopy
      System.arraycopy(oldLeft ? breaks : newBreaks, oldLeft ? oldIndex : addCount - toCopy,
          allBreaks, sessionIndex, toCopy);
      hasChange = true;
    }

    // Unchanged input keeps the existing array, so no markers refresh happens.
    if (hasChange) {
      setBreaks(allBreaks);
    }

    // Re-resolved by uid so that currentBreak and currentAdvert point into the merged array, which
    // may hold replacement objects.
    triggerAdBreak = AdUtil.getAdBreak(AdUtil.getBreakUid(triggerAdBreak), this.breaks);
    adClip = AdUtil.getBreakClip(AdUtil.getAdvertUid(adClip), triggerAdBreak);

    // The update callback fires only when breaks changed and no start or end callback has already
    // reported the transition.
    if (refreshBreaksState(hasChange, adClip, triggerAdBreak)) {
      eventHandler.raiseAnalyticUpdateCallback(this);
    }
  }

  /**
   * Clearing markers makes the next refreshMarkers raise a markers callback even if positions are
   * equal; the break array itself is kept.
   */
  void reset() {
    currentAdvert = null;
    currentBreak = null;
    for (AdvertBreak adBreak : breaks) {
      adBreak.reset();
    }
    currentMarkers = null;
  }

  void release() {
    currentAdvert = null;
    currentBreak = null;
    setBreaks(new AdvertBreak[0]);
  }

  // Exposed API
  public void setSessionId(String sessionId) {
    if (TextUtils.isEmpty(sessionId)) {
      return;
    }
    // The log fires only on a case-insensitive change, but any non-empty id replaces the stored
    // text.
    if (!sessionId.equalsIgnoreCase(sid)) {
      Log.i(TAG, "Initialize external advert session, " + sessionId);
    }
    sid = sessionId;
  }

  public int getBreakCount() {
    return breaks.length;
  }

  public AdvertBreak[] getAdvertBreaks() {
    final AdvertBreak[] breaks = this.breaks;
    // Copy of the array; the break objects in it are shared with the session.
    return Arrays.copyOf(breaks, getBreakCount());
  }

  public AdvertInfo getCurrentAdInfo() {
    AdvertBreak actBreak = currentBreak;
    AdvertBreakClip actAdvert = currentAdvert;

    // adIndexInBreak is 1-based, so position 0 in the break gives 1; a -1 from AdUtil.getAdIndex
    // yields null.
    int actAdIndex = AdUtil.getAdIndex(AdUtil.getAdvertUid(actAdvert), actBreak);
    return actAdIndex == -1 ? null : new AdvertInfo(actAdIndex + 1,
        actBreak.adverts.length, actBreak.adverts[actAdIndex], actBreak);
  }

  public AdvertInfo getAdInfo(String adUid, String breakUid) {
    AdvertBreak adBreak = AdUtil.getAdBreak(breakUid, breaks);
    int actAdIndex = AdUtil.getAdIndex(adUid, adBreak);
    return actAdIndex == -1 ? null : new AdvertInfo(actAdIndex + 1,
        adBreak.adverts.length, adBreak.adverts[actAdIndex], adBreak);
  }

  /**
   * Returns the first break whose start-to-end span covers the position. With ads excluded from
   * the timeline, end equals start, so no break ever matches.
   */
  public int getBreakIndex(long timePositionMs, AdvertBreak[] adBreaks) {
    int count = adBreaks == null ? 0 : adBreaks.length;
    for (int index = 0; index < count; index++) {
      if (timeMatched(timePositionMs, adBreaks[index])) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Removes the durations of earlier breaks, and a position inside a break maps to its start.
   * Example: breaks at 100 (30 ms long) and 300 (20 ms long) map 115 to 100, 200 to 170 and 400 to
   * 350.
   */
  public long scaleTimelineToSeekbarMs(final long timelineMs) {
    if (excludeAdsInTimeline || isLive) {
      return timelineMs;
    }

    long adjustMs = 0;
    for (final AdvertBreak adBreak : breaks) {
      if (timelineMs <= getEndMs(adBreak)) {
        return Math.min(adBreak.startMs, timelineMs) - adjustMs;
      }
      adjustMs += adBreak.durationMs;
    }
    return timelineMs - adjustMs;
  }

  /**
   * Inverse mapping that adds the durations of breaks already passed. With the breaks above, 170
   * gives 200, and 100 gives 130, so a seekbar point at a break start lands just after the break.
   */
  public long scaleSeekbarToTimelineMs(final long seekbarMs) {
    if (excludeAdsInTimeline || isLive) {
      return seekbarMs;
    }

    long adjustMs = 0;
    for (final AdvertBreak adBreak : breaks) {
      final long timelineMs = seekbarMs + adjustMs;
      if (timelineMs < adBreak.startMs) {
        return timelineMs;
      }
      adjustMs += adBreak.durationMs;
    }
    return seekbarMs + adjustMs;
  }

  public String toText() {
    StringBuilder builder = new StringBuilder();
    builder.append("Session{actAdUid='").append(currentAdvert == null ? '-' : currentAdvert.uid)
        .append("', actBreakUid='").append(currentBreak != null ? currentBreak.uid : '-')
        .append("', breakCount=").append(breaks.length);
    for (AdvertBreak aBreak : breaks) {
      builder.append(", ").append(aBreak.toText());
    }
    return builder.append('}').toString();
  }

  /// - Private methods

  private synchronized boolean refreshBreaksState(boolean hasBreakPositionChange,
                                                  AdvertBreakClip adClip, AdvertBreak adBreak) {
    // Returns hasBreakPositionChange unless an end or start callback fired, because each callback
    // clears it. Callbacks run in the order advert end, break end, break start, advert start.
    String currentBreakUid = AdUtil.getBreakUid(currentBreak);
    String currentAdvertUid = AdUtil.getAdvertUid(currentAdvert);

    String breakUid = AdUtil.getBreakUid(adBreak);
    String advertUid = AdUtil.getAdvertUid(adClip);

    boolean breakChanged = !Objects.equals(currentBreakUid, breakUid);
    boolean advertChanged = !Objects.equals(currentAdvertUid, advertUid);

    // make a current advert session as invalid
    if (advertChanged) {
      if (adClip != null) {
        adClip.setActive(true);
      }
      if (currentAdvert != null) {
        // getCurrentAdInfo still sees the old advert here, because currentAdvert is reassigned
        // only below; an advert about to end gets its final beacons at its full duration.
        if (currentAdvert.isAboutToEnd()) {
          AnalyticEvent[] events = currentAdvert
              .getAnalyticEvents(currentAdvert.durationMs);
          eventHandler.fireEventsBeacons(getCurrentAdInfo(), this, events);
        }
        currentAdvert.setActive(false);
        lastAdvertUid = currentAdvertUid;
      }
    }

    currentAdvert = adClip;
    currentBreak = adBreak;

    if (advertChanged) {
      // The old advert is looked up in the current breaks, so if its break was removed, no end
      // callback is raised.
      AdvertInfo beforeInfo = getAdInfo(currentAdvertUid, currentBreakUid);

      if (beforeInfo != null) {
        eventHandler.raiseAdvertCallback(false, beforeInfo, this);
        hasBreakPositionChange = false;
      }
    }

    if (breakChanged && currentBreakUid != null) {
      eventHandler.raiseBreakCallback(false, currentBreakUid, this);
      hasBreakPositionChange = false;
    }

    if (breakChanged && breakUid != null) {
      eventHandler.raiseBreakCallback(true, breakUid, this);
      hasBreakPositionChange = false;
    }

    if (advertChanged) {
      AdvertInfo afterInfo = getAdInfo(advertUid, breakUid);

      if (afterInfo != null) {
        eventHandler.raiseAdvertCallback(true, afterInfo, this);
        hasBreakPositionChange = false;
      }
    }

    // Break active flags feed the marker states, so markers are recomputed on every break change.
    if (breakChanged) {
      refreshMarkers();
    }
    return hasBreakPositionChange;
  }

  private void refreshAdvertState(long playheadMs) {
    AdvertInfo adInfo = getCurrentAdInfo();
    if (adInfo == null) {
      return;
    }
    // Beacons are handed on even when events is null, but the position callback fires only for a
    // non-null result.
    AnalyticEvent[] events = adInfo.advert.getAnalyticEvents(playheadMs);

    eventHandler.fireEventsBeacons(adInfo, this, events);
    if (events != null) {
      eventHandler.raiseAdPositionUpdateCallback(playheadMs, adInfo, this);
    }
  }

  private void refreshMarkers() {
    final AdvertBreak[] breaks = this.breaks;
    final int length = breaks.length;

    // Times are break starts offset by windowPlayheadMs and, for VOD, also mapped to seekbar
    // positions; a state is true for a break that is not active.
    final long[] breakTimesMs = new long[length];
    final boolean[] breakStates = new boolean[length];
    for (int index = 0; index < length; index++) {
      AdvertBreak adBreak = breaks[index];
      long timeMs = scalePlayheadToTimelineMs(adBreak.startMs);
      if (!isLive) {
        timeMs = scaleTimelineToSeekbarMs(timeMs);
      }
      breakTimesMs[index] = timeMs;
      breakStates[index] = !adBreak.isActive();
    }
    markersRefreshMs = isLive ? SystemClock.elapsedRealtime() : 0;

    // A value of -1 when no markers exist forces a new set and keeps the comparisons below from
    // reading a null currentMarkers.
    int oldLen = currentMarkers == null ? -1 : currentMarkers.breakTimesMs.length;
    if (oldLen != length ||
        !Arrays.equals(currentMarkers.breakTimesMs, breakTimesMs) ||
        !Arrays.equals(currentMarkers.breakStates, breakStates)) {
      currentMarkers = new AdvertMarkers(breakTimesMs, breakStates, length);
      eventHandler.raiseMarkersCallback(currentMarkers, this);
    }
  }

  private long getEndMs(AdvertBreak adBreak) {
    // With ads excluded from the timeline, a break has no width, so its end equals its start.
    return adBreak.startMs + (excludeAdsInTimeline ? 0 : adBreak.durationMs);
  }

  private boolean timeMatched(long timePositionMs, AdvertBreak adBreak) {
    return adBreak.startMs <= timePositionMs && getEndMs(adBreak) > timePositionMs;
  }

  private boolean timeMatched(long timePositionMs, AdvertBreakClip adClip) {
    return adClip.startInBreakMs <= timePositionMs &&
        adClip.startInBreakMs + adClip.durationMs > timePositionMs;
  }

  /**
   * Every replacement of breaks passes through here so that markers follow it.
   */
  private void setBreaks(final AdvertBreak[] breaks) {
    this.breaks = breaks;
    refreshMarkers();
  }

  public AdvertBreakClip getCurrentAdvert() {
    return currentAdvert;
  }

  public AdvertBreak getCurrentBreak() {
    return currentBreak;
  }

  public AdvertMarkers getCurrentMarkers() {
    return currentMarkers;
  }

  public String getSessionId() {
    return sid;
  }

  public boolean isPlayingAd() {
    // True while a break is current, even when no advert in it was resolved.
    return currentBreak != null;
  }

  public long scalePlayheadToTimelineMs(long playheadMs) {
    // Example: with windowPlayheadMs 5000, playhead 7000 maps to timeline 2000.
    return playheadMs - windowPlayheadMs;
  }

  public long scaleTimelineToPlayheadMs(long timelineMs) {
    return timelineMs + windowPlayheadMs;
  }

  // Inner classes
  public static class AdvertMarkers {

    public final long[] breakTimesMs;
    public final boolean[] breakStates;

    public AdvertMarkers(long[] breakTimesMs, boolean[] breakStates, int length) {
      // Arrays longer than length are trimmed by copying; otherwise the given arrays are kept as
      // they are.
      boolean shrink = breakTimesMs.length != length;
      this.breakTimesMs = shrink ? Arrays.copyOf(breakTimesMs, length) : breakTimesMs;
      this.breakStates = shrink ? Arrays.copyOf(breakStates, length) : breakStates;
    }

    public String toText() {
      return "AdMarkers{" +
          "count=" + breakStates.length +
          ", times=" + Arrays.toString(breakTimesMs) +
          ", states=" + Arrays.toString(breakStates) +
          "}";
    }
  }

  public static class AdvertInfo {

    /**
     * 1-based position of the advert in its break; toText prints it 0-based.
     */
    public final int adIndexInBreak;
    public final int adCountInBreak;
    public final AdvertBreakClip advert;
    public final AdvertBreak adBreak;

    private AdvertInfo(int adIndexInBreak, int adCountInBreak,
                       AdvertBreakClip adClip, AdvertBreak adBreak) {
      this.adIndexInBreak = adIndexInBreak;
      this.adCountInBreak = adCountInBreak;
      this.advert = adClip;
      this.adBreak = adBreak;
    }

    public boolean isActive() {
      return advert.isActive();
    }

    public boolean isSkippable() {
      // A negative skipOffsetMs marks an advert that cannot be skipped.
      return advert.skipOffsetMs >= 0;
    }

    public boolean isClickable() {
      return !ClickThrough.isEmpty(advert.clickThrough);
    }

    public String toText() {
      return "AdInfo{" +
          "adUid='" + advert.uid + '\'' +
          ", adIndex=" + (adIndexInBreak - 1) +
          ", adCount=" + adCountInBreak +
          ", skip=" + isSkippable() +
          ", click=" + isClickable() +
          ", " + adBreak.toText() +
          '}';
    }
  }
}
