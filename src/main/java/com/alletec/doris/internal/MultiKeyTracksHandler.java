/*
 * Caps the player's maximum video size when a DASH stream encrypts its video representations with
 * more than one DRM key. On each timeline change it reads the manifest of the last window, records
 * a representation size for every default key id, orders the keys from small to large and limits
 * playback to the smallest key's size. onDrmKeyStatusChange later moves the cap to the largest key
 * whose id appears in the given list, and the two track-selection entry points re-apply the cap to
 * parameters set elsewhere. Manifest scanning stops once keys are found or after five timeline
 * changes; reset clears that count and all key state.
 */
package com.alletec.doris.internal;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.dash.manifest.Representation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MultiKeyTracksHandler {

  private static final String TAG = MultiKeyTracksHandler.class.getSimpleName();
  private static final int MAX_MPD_HANDLE_COUNT = 5;

  private final Player player;
  private final Timeline.Window window;

  /**
   * Counts manifest scans. It is forced to the maximum once keys are found, so later timeline
   * changes do nothing until reset.
   */
  private int handleCount;
  private KeySize allowedKeySize;
  private List<KeySize> keySizeList;

  public MultiKeyTracksHandler(Player player) {
    this.window = new Timeline.Window();
    this.player = player;
  }

  public void onTimelineChanged(final Timeline timeline) {
    // The count increases even for null or empty timelines, so those use up attempts too.
    if (handleCount >= MAX_MPD_HANDLE_COUNT) {
      return;
    }
    handleCount++;

    if (timeline == null || timeline.isEmpty()) {
      return;
    }
    final Object manifest = timeline.getWindow(timeline.getLastWindowIndex(false), window).manifest;
    if (manifest instanceof DashManifest) {
      refreshDashManifest((DashManifest) manifest);
    }
  }

  public void setTrackSelectionParameters(TrackSelectionParameters originalParameters) {
    TrackSelectionParameters newParameters = applyAllowedKeySize(originalParameters);
    player.setTrackSelectionParameters(newParameters);
  }

  public void onTrackSelectionParametersChanged(TrackSelectionParameters originalParameters) {
    TrackSelectionParameters newParameters = applyAllowedKeySize(originalParameters);
    // applyAllowedKeySize returns the same instance when no cap is needed, so this reference
    // comparison tells whether the player must be updated; parameters already within the cap are
    // not set again.
    if (newParameters != originalParameters) {
      player.setTrackSelectionParameters(newParameters);
    }
  }

  public void onDrmKeyStatusChange(String tag, String keyStatus, List<UUID> sessionIds) {
    if (!shouldLimitTracks()) {
      return;
    }

    KeySize usableKeySize = null;
    // Searches from the largest key downwards, so the largest size in the list that matches wins;
    // with no match the smallest key is used.
    for (int i = keySizeList.size() - 1; i >= 0; i--) {
      KeySize keySize = keySizeList.get(i);
      if (sessionIds.contains(keySize.keyId)) {
        usableKeySize = keySize;
        break;
      }
    }

    if (usableKeySize == null) {
      usableKeySize = keySizeList.get(0);
    }

    // An invalid size (0 in either dimension) or the size already allowed causes no change.
    if (usableKeySize.isValid() && (allowedKeySize == null ||
            usableKeySize.width != allowedKeySize.width || usableKeySize.height != allowedKeySize.height)) {
      this.setAllowedKeySize(usableKeySize);
      Log.i(TAG, "set allowed tracks to usable representation - " + usableKeySize);
    }
  }

  private void refreshDashManifest(DashManifest dashManifest) {
    Map<UUID, KeySize> keyRepresentationMap = null;
    final int periodCount = dashManifest.getPeriodCount();
    for (int i = 0; i < periodCount; i++) {
      final Period period = dashManifest.getPeriod(i);
      // Only the first video adaptation set of each period is read.
      final int videoAdaptationSetIndex = period.getAdaptationSetIndex(C.TRACK_TYPE_VIDEO);
      if (videoAdaptationSetIndex != C.INDEX_UNSET) {
        AdaptationSet adaptationSet = period.adaptationSets.get(videoAdaptationSetIndex);
        for (Representation representation : adaptationSet.representations) {
          keyRepresentationMap = mapDrmKey(representation, keyRepresentationMap);
        }
      }
    }
    initKeySizeList(keyRepresentationMap);
  }

  private Map<UUID, KeySize> mapDrmKey(Representation representation, Map<UUID, KeySize> keyRepresentationMap) {
    if (representation.defaultKids == null || representation.defaultKids.size() == 0) {
      return keyRepresentationMap;
    }

    if (keyRepresentationMap == null) {
      keyRepresentationMap = new HashMap<>(3);
    }

    for (UUID keyId : representation.defaultKids) {
      // Keeps the recorded size unless the key differs or either dimension of this representation
      // is larger; in that case this representation's size replaces it. For example, 1920x1080 is
      // kept over a later 1280x720, while 1280x720 is replaced by a later 1920x1080. EMPTY holds
      // the nil key, so the first representation of each key always replaces it.
      KeySize keySize = keyRepresentationMap.containsKey(keyId) ?
              keyRepresentationMap.get(keyId) : KeySize.EMPTY;
      keySize = keySize.compare(keyId, representation.format.width, representation.format.height);
      keyRepresentationMap.put(keyId, keySize);
    }

    return keyRepresentationMap;
  }

  private void initKeySizeList(Map<UUID, KeySize> keyRepresentationMap) {
    if (keyRepresentationMap == null || keyRepresentationMap.size() == 0) {
      return;
    }

    // Finding keys ends scanning until reset.
    handleCount = MAX_MPD_HANDLE_COUNT;

    keySizeList = new ArrayList<>(keyRepresentationMap.size());
    for (Map.Entry<UUID, KeySize> entry : keyRepresentationMap.entrySet()) {
      // Inserts after the last entry that this one is strictly larger than in both dimensions,
      // keeping the list ascending. For example, 1280x720 added to [640x360, 1920x1080] lands at
      // index 1.
      int insertIndex = 0;
      for (int i = 0; i < keySizeList.size(); i++) {
        KeySize keySize = keySizeList.get(i);
        if (entry.getValue().largerThan(keySize)) {
          insertIndex = i + 1;
        }
      }
      keySizeList.add(insertIndex, entry.getValue());
      Log.i(TAG, "found drm key - " + insertIndex + ", " + entry.getValue());
    }

    KeySize lowerKeySize = keySizeList.get(0);
    // With a single key or an invalid smallest size, the player stays unrestricted.
    if (shouldLimitTracks() && lowerKeySize.isValid()) {
      this.setAllowedKeySize(lowerKeySize);
      Log.i(TAG, "set allowed tracks to lower representation - " + lowerKeySize);
    }
  }

  private void setAllowedKeySize(KeySize keySize) {
    this.allowedKeySize = keySize;
    // Builds on the player's current parameters, so only the maximum video size changes.
    player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
            .setMaxVideoSize(keySize.width, keySize.height).build());
  }

  private TrackSelectionParameters applyAllowedKeySize(TrackSelectionParameters originalParameters) {
    // Parameters already within the allowed size are returned as the same object.
    if (!shouldLimitTracks() || allowedKeySize == null ||
            originalParameters == null ||
            (originalParameters.maxVideoWidth <= allowedKeySize.width
                    && originalParameters.maxVideoHeight <= allowedKeySize.height)) {
      return originalParameters;
    }
    Log.i(TAG, "apply allowed track selection parameters - " + allowedKeySize);
    return originalParameters.buildUpon().setMaxVideoSize(allowedKeySize.width, allowedKeySize.height)
            .build();
  }

  private boolean shouldLimitTracks() {
    return keySizeList != null && keySizeList.size() > 1;
  }

  public void reset() {
    handleCount = 0;
    allowedKeySize = null;
    keySizeList = null;
  }

  private static class KeySize {

    /**
     * Starting value for a key with no size yet; at 0x0, isValid is false.
     */
    public static final KeySize EMPTY = new KeySize(C.UUID_NIL, 0, 0);

    public final UUID keyId;
    public final int width;
    public final int height;

    private KeySize(UUID keyId, int width, int height) {
      this.keyId = keyId;
      this.width = width;
      this.height = height;
    }

    public KeySize compare(UUID keyId, int width, int height) {
      if (keyId.equals(this.keyId) && width <= this.width && height <= this.height) {
        return this;
      }
      return new KeySize(keyId, width, height);
    }

    public boolean largerThan(KeySize other) {
      // Both dimensions must be strictly larger, so sizes that differ in opposite directions are
      // not ordered.
      return isValid() && this.width > other.width && this.height > other.height;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      } else if (!(other instanceof KeySize)) {
        return false;
      }

      KeySize otherKeySize = (KeySize) other;
      return Util.areEqual(keyId, otherKeySize.keyId) &&
              width == otherKeySize.width && height == otherKeySize.height;
    }

    @Override
    public int hashCode() {
      int result = keyId != null ? keyId.hashCode() : 0;
      result = 31 * result + width;
      result = 31 * result + height;
      return result;
    }

    @Override
    public String toString() {
      return keyId + ", " + width + "x" + height;
    }

    public boolean isValid() {
      return width > 0 && height > 0;
    }
  }
}
