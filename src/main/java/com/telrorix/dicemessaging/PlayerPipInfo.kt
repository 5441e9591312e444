/*
 * Reports whether the player with the given id is in pip mode.
 */
package com.telrorix.dicemessaging

data class PlayerPipInfo(
    val id: String,
    val isInPip: Boolean,
)
