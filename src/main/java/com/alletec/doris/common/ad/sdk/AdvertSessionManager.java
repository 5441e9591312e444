/*
 * Receives playhead, break-update, error and player-event input through AnalyticEventHandler and
 * forwards it to one AdvertSession created in the constructor, whose event handler notifies the
 * registered EventListeners. Once onPlayerRelease has run, every other input is dropped.
 * onPlayerEvent turns player actions during an advert into tracking beacons.
 */
package com.alletec.doris.common.ad.sdk;

import com.alletec.doris.common.ad.sdk.AdvertBreakClip.ClickThrough;
import com.alletec.doris.common.ad.sdk.AdvertSession.AdvertInfo;
import com.alletec.doris.common.ad.sdk.AdvertSession.AdvertMarkers;

public class AdvertSessionManager implements AnalyticEventHandler {

  /**
   * Set by onPlayerRelease and never cleared, so a released manager cannot be reused.
   */
  private boolean released;
  private final AdvertSession session;

  public AdvertSessionManager(boolean isLiveStream, boolean excludeAdsInTimeline) {
    this.session = new AdvertSession(isLiveStream, excludeAdsInTimeline);
  }

  // Public API

  public void addEventListener(final EventListener listener) {
    session.eventHandler.addEventListener(listener);
  }

  public void removeEventListener(final EventListener listener) {
    session.eventHandler.removeEventListener(listener);
  }

  @Override
  public void onTimelinePlayheadUpdate(long timelinePositionMs) {
    if (isReleased()) {
      return;
    }
    session.updateTimelinePlayhead(timelinePositionMs);
  }

  @Override
  public void onAdvertPlayheadUpdate(long timelinePositionMs, int breakOffsetMs,
                                     long advertPlayheadMs) {
    if (isReleased()) {
      return;
    }
    session.updateAdvertPlayhead(timelinePositionMs, breakOffsetMs, advertPlayheadMs);
  }

  @Override
  public void onAnalyticUpdate(AdvertBreakClip adClip, AdvertBreak adBreak, AdvertBreak[] toAdd) {
    if (isReleased()) {
      return;
    }
    session.updateBreaks(adClip, adBreak, toAdd);
  }

  @Override
  public void onAnalyticError(SessionError sessionError) {
    if (isReleased()) {
      return;
    }
    session.eventHandler.raiseSessionErrorCallback(sessionError, session);
  }

  @Override
  public void onPlayerEvent(PlayerEvent event) {
    if (isReleased()) {
      return;
    }
    // Player events matter only while an advert is current; otherwise they are dropped.
    AdvertInfo adInfo = session.getCurrentAdInfo();

    if (adInfo == null) {
      return;
    }
    AnalyticEvent eventType = null;

    switch (event) {
      case PAUSE:
        eventType = AnalyticEvent.pause;
        break;
      case RESUME:
        eventType = AnalyticEvent.resume;
        break;
      case ADVERT_SKIP:
        eventType = AnalyticEvent.skip;
        break;
      case FULLSCREEN:
        eventType = AnalyticEvent.fullscreen;
        break;
      case MUTE:
        eventType = AnalyticEvent.mute;
        break;
      case UNMUTE:
        eventType = AnalyticEvent.unmute;
        break;
      case EXIT_FULLSCREEN:
        eventType = AnalyticEvent.exitFullscreen;
        break;
      case ADVERT_REWIND:
        eventType = AnalyticEvent.rewind;
        break;
      // Click and tap fire their own tracking URLs directly and leave eventType null, so no event
      // beacons follow them.
      case ADVERT_CLICK:
        if (!ClickThrough.isEmpty(adInfo.advert.clickThrough)) {
          session.eventHandler.fireBeacons("clickTracking",
              adInfo.advert.clickThrough.clickTrackUrls, adInfo, session);
        }
        break;
      case ADVERT_TAP:
        if (!ClickThrough.isEmpty(adInfo.advert.clickThrough)) {
          session.eventHandler.fireBeacons("customClick",
              adInfo.advert.clickThrough.customTrackUrls, adInfo, session);
        }
        break;
    }

    if (eventType != null) {
      session.eventHandler.fireEventsBeacons(adInfo, session, eventType);
    }
  }

  @Override
  public void onPlayerRelease() {
    // The flag is set first so that input arriving after release is ignored; the handler is
    // released before the session clears its breaks.
    released = true;
    session.eventHandler.release();
    session.release();
  }

  private boolean isReleased() {
    return released;
  }

  /// - Exposed objects

  public AdvertSession getSession() {
    return session;
  }

  // Inner classes

  public interface EventListener {

    /**
     * Each method is a no-op default, so a listener overrides only the callbacks it needs.
     */
    default void onAdvertMarkersUpdate(final AdvertMarkers markers, final AdvertSession session) {
    }

    default void onAdvertStart(final AdvertInfo newAdInfo, final AdvertSession session) {
    }

    default void onAdvertEnd(final AdvertInfo oldAdInfo, final AdvertSession session) {
    }

    default void onAdBreakStart(final String newAdBreakUid, final AdvertSession session) {
    }

    default void onAdBreakEnd(final String oldAdBreakUid, final AdvertSession session) {
    }

    default void onAnalyticUpdate(final AdvertSession session) {
    }

    default void onSessionError(final SessionError sessionError,
                                final AdvertSession session) {
    }

    default void onTrackingEvent(final AnalyticEvent event, final AdvertSession session) {
    }

    default void onTrackingError(AdvertTrackError trackError, final AdvertSession session) {
    }

    default void onAdPositionUpdate(long relativePositionMs, AdvertInfo adInfo,
                                    AdvertSession session) {
    }
  }

  /**
   * Of these, the first eight map to analytic events in onPlayerEvent, while clicks and taps fire
   * click-tracking URLs.
   */
  public enum PlayerEvent {
    PAUSE,
    RESUME,
    MUTE,
    UNMUTE,
    FULLSCREEN,
    EXIT_FULLSCREEN,
    ADVERT_REWIND,
    ADVERT_SKIP,
    ADVERT_CLICK,
    ADVERT_TAP
  }

  public enum AnalyticEvent {
    creativeView,
    impression,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    close,
    pause,
    resume,
    mute,
    unmute,
    fullscreen,
    exitFullscreen,
    rewind,
    skip,
    error
  }

  public enum SessionError {
    TIMEOUT,
    PARSING_ERROR
  }
}
