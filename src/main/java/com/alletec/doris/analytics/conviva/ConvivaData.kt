/*
 * Builds one immutable set of stream and viewer settings from an untyped metadata map, casting
 * each key to its expected type. The from method returns null, after logging the error, when a
 * required key is missing or any value has the wrong type, so callers must handle a missing
 * result.
 */
package com.alletec.doris.analytics.conviva

import androidx.media3.common.util.Log

/**
 * Data needed to be present on the player's metadata for Conviva to work properly.
 */
internal data class ConvivaData(
    val streamUrl: String,
    val customerKey: String,
    private val _assetName: String?,
    val id: String?,
    val playerVersion: String?,
    val playerName: String?,
    val viewEverId: String,
    val isLive: Boolean,
    val isDebug: Boolean,
    val debugProxyUrl: String?,
) {
    /**
     * A null or empty title both become "NA"; for example "" turns into null through ifEmpty and
     * then falls back to "NA".
     */
    val assetName get() = _assetName?.ifEmpty { null } ?: "NA"

    companion object {
        @JvmStatic
        fun from(metaDataMap: Map<String, Any?>): ConvivaData? {
            // Casts to non-null types such as String or Boolean throw when their key is absent or
            // holds another type. Keys cast to nullable types may be missing and simply give null.
            return try {
                ConvivaData(
                    streamUrl = metaDataMap["url"] as String,
                    customerKey = metaDataMap["customerKey"] as String,
                    _assetName = metaDataMap["title"] as String?,
                    id = metaDataMap["id"] as String?,
                    playerVersion = metaDataMap["playerVersion"] as String?,
                    playerName = metaDataMap["playerName"] as String?,
                    viewEverId = metaDataMap["viewerId"] as String,
                    isLive = metaDataMap["isLive"] as Boolean,
                    isDebug = metaDataMap["debug"] as Boolean,
                    debugProxyUrl = metaDataMap["debugProxyUrl"] as String?,
                )
            } catch (e: Exception) {
                Log.e("ConvivaData", "Couldn't build ConvivaData", e)
                null
            }
        }
    }
}
