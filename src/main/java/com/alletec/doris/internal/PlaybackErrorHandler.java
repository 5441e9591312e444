/*
 * Chooses how the player reacts to playback and DRM errors, and stops playback when manifest loads
 * keep failing with HTTP 404. A Widevine security-level error switches the global setting to L3
 * once and asks for a reload. A behind-live-window error restarts at the default position and
 * drops the error, while other errors go to the analytics plugins and are dispatched. Manifest
 * 404s are counted per key, with one key for DASH and one per host and path for HLS, and a
 * successful manifest load resets that key's counter. setContentType decides both the keying and
 * which configured limit applies.
 */
package com.alletec.doris.internal;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.endeavor.ExoConfig;
import androidx.media3.common.endeavor.SlidingCounter;
import androidx.media3.common.util.Log;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.alletec.doris.ExoDoris;
import com.alletec.doris.ExoDorisConfig;
import com.alletec.doris.analytics.AnalyticsPlugin;
import com.alletec.doris.util.DorisExceptionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaybackErrorHandler {

  public static final int ACTION_TYPE_DISPATCH = 1;
  public static final int ACTION_TYPE_DROP = 2;
  public static final int ACTION_TYPE_RELOAD_WITH_DRM_L3 = 3;

  // keys of the manifest 404 counters
  private static final String KEY_TYPE_DASH = "DASH";
  private static final String KEY_TYPE_DEFAULT = "DEFAULT";

  private final ExoDoris dorisPlayer;
  private final Map<String, SlidingCounter> manifest404Counters;
  private final List<AnalyticsPlugin> analyticsPlugins;

  /**
   * Starts at 0, which is C.CONTENT_TYPE_DASH, until setContentType is called.
   */
  private int contentType;

  public PlaybackErrorHandler(ExoDoris player) {
    this.dorisPlayer = player;
    this.manifest404Counters = new HashMap<>();
    this.analyticsPlugins = new ArrayList<>();
  }

  public void addAnalyticsPlugin(AnalyticsPlugin plugin) {
    analyticsPlugins.add(plugin);
  }

  public void releaseAnalyticsPlugin(AnalyticsPlugin plugin) {
    analyticsPlugins.remove(plugin);
  }

  public int onPlayerError(PlaybackException error) {
    // Runs first, so the L3 switch also happens for an error that is then dropped as
    // behind-live-window.
    int actionType = mayForceWidevineL3Workaround(error);

    if (DorisExceptionUtil.isBehindLiveWindow(error)) {
      dorisPlayer.seekToDefaultPosition();
      dorisPlayer.prepare();
      // The error is handled here and not passed to the plugins.
      return ACTION_TYPE_DROP;
    }

    for (AnalyticsPlugin plugin : analyticsPlugins) {
      plugin.onError(error);
    }

    return actionType;
  }

  public void onLoadCompleted(
      final LoadEventInfo loadEventInfo,
      final MediaLoadData mediaLoadData) {
    if (mediaLoadData == null || mediaLoadData.dataType != C.DATA_TYPE_MANIFEST) {
      return;
    }
    final String trackId = getTrackId(loadEventInfo);
    SlidingCounter counter = manifest404Counters.get(trackId);
    if (counter != null) {
      counter.reset();
    }
  }

  public void onLoadError(
      final LoadEventInfo loadEventInfo,
      final MediaLoadData mediaLoadData,
      final IOException error) {
    if (mediaLoadData == null || mediaLoadData.dataType != C.DATA_TYPE_MANIFEST) {
      return;
    }
    if (!(error instanceof HttpDataSource.InvalidResponseCodeException) ||
        ((HttpDataSource.InvalidResponseCodeException) error).responseCode != 404) {
      return;
    }
    final String trackId = getTrackId(loadEventInfo);
    SlidingCounter counter = manifest404Counters.get(trackId);
    if (counter == null) {
      // The limit is fixed when a key's counter is first created; later changes to the config or
      // content type do not affect existing counters.
      int maxCount = contentType == C.CONTENT_TYPE_HLS ?
          ExoDorisConfig.getInstance().getMaxHlsManifest404Count() :
          ExoDorisConfig.getInstance().getMaxDashManifest404Count();
      counter = new SlidingCounter(maxCount);
      manifest404Counters.put(trackId, counter);
    }
    // When the counter reports the limit reached, playback stops and every counter starts over, so
    // a retry is not stopped at once by old failures.
    if (counter.add(System.currentTimeMillis())) {
      Log.w("====DEBUG====", "Playback stopped, manifest response 404 many times in a short period.");
      dorisPlayer.stop();
      for (final SlidingCounter c : manifest404Counters.values()) {
        c.reset();
      }
    }
  }

  public int onDrmSessionManagerError(Exception e) {
    if (e instanceof PlaybackException) {
      return mayForceWidevineL3Workaround((PlaybackException) e);
    }
    return ACTION_TYPE_DISPATCH;
  }

  private int mayForceWidevineL3Workaround(PlaybackException e) {
    // Switches only once: when L3 is already set, the error is dispatched as usual.
    if (DorisExceptionUtil.isSecurityLevelException(e)
        && !"L3".equalsIgnoreCase(ExoConfig.getInstance().getWidevineSecurityLevel())) {
      // use L3 for next retry playback
      ExoConfig.getInstance().setWidevineSecurityLevel("L3");
      Log.w("====DEBUG====", "Set Widevine security level L3, " + e.getErrorCodeName());
      return ACTION_TYPE_RELOAD_WITH_DRM_L3;
    }
    return ACTION_TYPE_DISPATCH;
  }

  private String getTrackId(final LoadEventInfo loadEventInfo) {
    if (contentType == C.CONTENT_TYPE_HLS) {
      // For HLS each playlist host and path gets its own counter, so failures of one playlist do
      // not count against another.
      return loadEventInfo.dataSpec == null ?
          KEY_TYPE_DEFAULT : loadEventInfo.dataSpec.uri.getAuthority() + loadEventInfo.dataSpec.uri.getPath();
    } else if (contentType == C.CONTENT_TYPE_DASH) {
      return KEY_TYPE_DASH;
    }
    return KEY_TYPE_DEFAULT;
  }

  public void setContentType(int contentType) {
    this.contentType = contentType;
  }
}
