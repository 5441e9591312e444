/*
 * Holds a player error's required code and its optional message text.
 */
package com.telrorix.dicemessaging

data class PlayerErrorInfo(
    val code: String,
    val message: String?,
)
