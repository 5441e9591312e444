/*
 * Holds an enabled flag and a language string, which may be null.
 */
package com.telrorix.dicemessaging

data class SetPlayerTextTracksInfo(
    val enabled: Boolean,
    val lang: String?,
)
