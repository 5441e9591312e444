/*
 * Declares the inputs a player feeds into an ad session: timeline and advert playheads, break
 * updates, analytic errors, player actions and release.
 */
package com.alletec.doris.common.ad.sdk;

/**
 * This is the package-private input contract of AdvertSessionManager.
 */
interface AnalyticEventHandler {

  void onTimelinePlayheadUpdate(long timelinePositionMs);

  void onAdvertPlayheadUpdate(long timelinePositionMs, int breakOffsetMs,
                              long advertPlayheadMs);

  /**
   * A null or empty toAdd clears every break in the session.
   */
  void onAnalyticUpdate(AdvertBreakClip adClip, AdvertBreak adBreak,
                        AdvertBreak[] toAdd);

  void onAnalyticError(AdvertSessionManager.SessionError sessionError);

  void onPlayerEvent(AdvertSessionManager.PlayerEvent event);

  void onPlayerRelease();
}
