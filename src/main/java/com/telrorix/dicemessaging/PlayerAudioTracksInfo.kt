/*
 * Reports an enabled flag, the audio tracks offered and the selected one; every track field may be
 * null.
 */
package com.telrorix.dicemessaging

data class PlayerAudioTracksInfo(
    val enabled: Boolean,
    val availableAudioTracks: List<AudioTrack>?,
    val enabledAudioTrack: AudioTrack?,
) {
    data class AudioTrack(
        val id: String?,
        val label: String?,
        val lang: String?,
    )
}
