package com.alletec.doris.common.ad.sdk;

/**
 * This is the package-private input contract of AdvertSessionManager. The implementation treats
 * the second argument of onAdvertPlayheadUpdate as a break offset in ms.
 */
interface AnalyticEventHandler {

  void onTimelinePlayheadUpdate(long timelinePositionMs);

  void onAdvertPlayheadUpdate(long timelinePositionMs, int indexInBreak,
                              long playheadPositionMs);

  void onAnalyticUpdate(AdvertBreakClip adClip, AdvertBreak adBreak,
                        AdvertBreak[] toAdd);

  void onAnalyticError(AdvertSessionManager.SessionError sessionError);

  void onPlayerEvent(AdvertSessionManager.PlayerEvent event);

  void onPlayerRelease();
}
