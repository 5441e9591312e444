/*
 * Holds a position value with a timestamp that may be null.
 */
package com.telrorix.dicemessaging

data class SetPlayerPositionInfo(
    val position: Long,
    val timestamp: Long?
)
