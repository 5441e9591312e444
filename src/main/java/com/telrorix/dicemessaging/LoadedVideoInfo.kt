/*
 * Holds a loaded video's numeric id, its type string, optional title and description, and an
 * optional extras map.
 */
package com.telrorix.dicemessaging

data class LoadedVideoInfo(
    val id: Long,
    val type: String,
    val title: String?,
    val description: String?,
    val extras: Map<String, Any>?,
)
