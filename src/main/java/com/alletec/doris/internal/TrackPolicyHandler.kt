/*
 * Finds the first rule in an optional TracksPolicy whose audio entry LocalizationService matches
 * against a track's language, using the device's default locale. It also holds a subtitle on/off
 * flag that only enableSubtitle can change.
 */
package com.alletec.doris.internal

import androidx.media3.common.C
import com.alletec.doris.entity.TracksPolicy
import com.alletec.doris.entity.TracksPolicy.TrackPolicy
import com.alletec.doris.util.LocalizationService
import java.util.Locale

internal class TrackPolicyHandler(
    private val tracksPolicy: TracksPolicy?
) {

    private val localizationService = LocalizationService(Locale.getDefault())

    /**
     * Returns null when there is no policy or hasPolicy is not true, and also when no item
     * matches. Items are checked in list order, so the first match wins. A null language is
     * matched as "und".
     */
    fun getTrackPolicyForAudio(audioLang: String?): TrackPolicy? {
        if (tracksPolicy?.hasPolicy() != true) {
            return null
        }
        tracksPolicy.items.forEach {
            if (localizationService.isMatch(it.audio, audioLang ?: "und")) {
                return it
            }
        }
        return null
    }

    private val Int.isAudio: Boolean
        get() = this == C.TRACK_TYPE_AUDIO

    private val Int.isSubtitle: Boolean
        get() = this == C.TRACK_TYPE_TEXT


    /**
     * Subtitle
     */
    var isSubtitleEnabled: Boolean = true
        private set

    fun enableSubtitle(state: Boolean) {
        isSubtitleEnabled = state
    }

    /**
     * Audio
     */
    private var isAudioEnabled: Boolean = true

}
