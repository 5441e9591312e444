/*
 * Keeps the state a playback settings menu works from: audio and subtitle tracks split out of one
 * track list, playback quality and speed, seek intervals and one pending player error. setTracks
 * refills both track lists, and the availability and selected-name methods read them, turning
 * track names into display names through the translation model. A player error is stored only when
 * error tracking was enabled at construction, and it is cleared when read, so each stored error is
 * returned once.
 */
package com.alletec.doris.custom.ui.view.viewmodels;

import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.Track;

import java.util.ArrayList;
import java.util.List;

public class SettingsViewModel {
    private final List<Track> audioTracks = new ArrayList<>();
    private final List<Track> subtitleTracks = new ArrayList<>();
    private PlaybackQuality playbackQuality;
    /**
     * Playback speed stays at normal, 1x, until setPlaybackSpeed is called.
     */
    private float playbackSpeed = 1f;
    private boolean isPlaybackQualityChangeAllowed;
    private long seekForwardIntervalMs;
    private long seekBackwardIntervalMs;
    private Exception playerError;
    /**
     * This flag is fixed at construction and has no setter. It decides whether setPlayerError
     * keeps anything at all.
     */
    private boolean isTrackPlayerError;
    private final UiViewModel.UiTranslationViewModel translation;

    public SettingsViewModel(PlaybackQuality playbackQuality,
                             UiViewModel.UiTranslationViewModel translation,
                             boolean isPlaybackQualityChangeAllowed,
                             boolean isTrackPlayerError,
                             long seekBackwardIntervalMs,
                             long seekForwardIntervalMs) {
        this.playbackQuality = playbackQuality;
        this.translation = translation;
        this.isPlaybackQualityChangeAllowed = isPlaybackQualityChangeAllowed;
        this.isTrackPlayerError = isTrackPlayerError;
        this.seekBackwardIntervalMs = seekBackwardIntervalMs;
        this.seekForwardIntervalMs = seekForwardIntervalMs;
    }


    /**
     * Defaults are: quality change allowed, no error tracking, and 30000 ms, that is 30 seconds,
     * for both seek directions.
     */
    public SettingsViewModel(PlaybackQuality playbackQuality, UiViewModel.UiTranslationViewModel translation) {
        this(playbackQuality, translation, true, false, 30000, 30000);
    }

    public SettingsViewModel(PlaybackQuality playbackQuality,
                             UiViewModel.UiTranslationViewModel translation,
                             boolean isPlaybackQualityChangeAllowed) {
        this(playbackQuality, translation, isPlaybackQualityChangeAllowed, false, 30000, 30000);
    }
    public SettingsViewModel(PlaybackQuality playbackQuality,
                             UiViewModel.UiTranslationViewModel translation,
                             boolean isPlaybackQualityChangeAllowed,
                             boolean isTrackPlayerError) {
        this(playbackQuality, translation, isPlaybackQualityChangeAllowed, isTrackPlayerError, 30000, 30000);
    }

    /**
     * The seek arguments come backward first, then forward, the same order as the full
     * constructor. Both are longs, so swapping them would still compile.
     */
    public SettingsViewModel(PlaybackQuality playbackQuality,
                             UiViewModel.UiTranslationViewModel translation,
                             boolean isPlaybackQualityChangeAllowed,
                             long seekBackwardIntervalMs,
                             long seekForwardIntervalMs) {
        this(playbackQuality, translation, isPlaybackQualityChangeAllowed, false, seekBackwardIntervalMs, seekForwardIntervalMs);
    }

    /**
     * Both lists are cleared first, so a null argument leaves them empty instead of keeping the
     * old tracks. A track that reports both audio and subtitle goes to the audio list only, and a
     * track that is neither is dropped. The getters hand out these same list objects, so callers
     * holding them see the new contents.
     */
    public void setTracks(List<Track> tracks) {
        audioTracks.clear();
        subtitleTracks.clear();
        if (tracks == null) return;
        for (Track track: tracks) {
            if (track.isAudio()) {
                audioTracks.add(track);
            } else if (track.isSubtitle()) {
                subtitleTracks.add(track);
            }
        }
    }

    /**
     * A single subtitle track gives false, and two or more give true. areAudioTracksAvailable
     * applies the same threshold to audio tracks.
     */
    public boolean areSubtitlesAvailable() {
        return subtitleTracks.size() > 1;
    }

    public boolean areAudioTracksAvailable() {
        return audioTracks.size() > 1;
    }

    public boolean areTracksAvailable() {
        return areSubtitlesAvailable() || areAudioTracksAvailable();
    }

    /**
     * Returns the translated name of the first selected subtitle track in list order. If no track
     * is selected or the list is empty, it returns an empty string.
     */
    public String getSelectedSubtitleTrackDisplayName() {
        for (Track track : subtitleTracks) {
            if (track.isSelected()) {
                return translation.getLangDisplayName(track.getName());
            }
        }
        return "";
    }

    public String getSelectedAudioTrackDisplayName() {
        for (Track track : audioTracks) {
            if (track.isSelected()) {
                return translation.getLangDisplayName(track.getName());
            }
        }
        return "";
    }

    public List<Track> getAudioTracks() {
        return audioTracks;
    }

    public PlaybackQuality getPlaybackQuality() {
        return playbackQuality;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Reading consumes the error: the stored value is returned and the field is cleared. A second
     * call with no new setPlayerError in between returns null.
     */
    public Exception getPlayerError() {
        Exception unseenPlayerError = playerError;
        playerError = null;
        return unseenPlayerError;
    }

    public long getSeekBackwardIntervalMs() {
        return seekBackwardIntervalMs;
    }

    public long getSeekForwardIntervalMs() {
        return seekForwardIntervalMs;
    }

    public List<Track> getSubtitleTracks() {
        return subtitleTracks;
    }

    public boolean isPlaybackQualityChangeAllowed() {
        return isPlaybackQualityChangeAllowed;
    }

    public void setPlaybackQuality(PlaybackQuality playbackQuality) {
        this.playbackQuality = playbackQuality;
    }

    public void setPlaybackQualityChangeAllowed(boolean playbackQualityChangeAllowed) {
        this.isPlaybackQualityChangeAllowed = playbackQualityChangeAllowed;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    /**
     * The call is ignored unless error tracking was enabled at construction. When tracking is on,
     * a later call overwrites an error that has not been read yet, and passing null clears it.
     */
    public void setPlayerError(Exception playerError) {
        if (isTrackPlayerError) {
            this.playerError = playerError;
        }
    }
}
