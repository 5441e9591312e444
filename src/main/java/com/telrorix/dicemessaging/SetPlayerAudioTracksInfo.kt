/*
 * Holds an enabled flag and an audio track id, which may be null.
 */
package com.telrorix.dicemessaging

data class SetPlayerAudioTracksInfo(
    val enabled: Boolean,
    val audioTrackId: String?,
)
