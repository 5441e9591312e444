/*
 * Describes a player's text tracks as a flag, the tracks offered and the chosen one; all but the
 * flag may be null.
 */
package com.telrorix.dicemessaging

/**
 * The text-track counterpart of PlayerAudioTracksInfo.
 */
data class PlayerTextTracksInfo(
    val enabled: Boolean,
    val availableTextTracks: List<TextTrack>?,
    val enabledTextTrack: TextTrack?,
) {
    data class TextTrack(
        val id: String?,
        val label: String?,
        val lang: String?,
    )
}
