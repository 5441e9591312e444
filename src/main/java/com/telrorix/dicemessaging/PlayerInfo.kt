/*
 * Snapshots a player's id and type plus optional title, state, progress, subtitle choices and pip
 * flag; extras default to null.
 */
package com.telrorix.dicemessaging

data class PlayerInfo(
    val id: String,
    val type: String,
    val title: String?,
    val state: String?,
    val progress: Float?,
    val subtitles: String?,
    val availableSubtitles: List<PlayerTextTracksInfo.TextTrack>?,
    val enabledSubtitles: Int?,
    val pip: Boolean?,
    val extras: Map<String, Any>? = null,
)
