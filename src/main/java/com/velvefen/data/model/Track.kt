/*
 * Serializable track with the same fields and wire keys as RawGpsTrack.
 */
package com.velvefen.data.model

import kotlinx.serialization.SerialName
import app.model.RawGpsSample
import kotlinx.serialization.Serializable

/**
 * Samples use RawGpsSampleSerializer, and a missing CordSys, Coordinates or Version defaults to
 * zero or empty.
 */
@Serializable
data class Track(
    @SerialName("CordSys") val cordSys: Int = 0,
    @SerialName("Coordinates")
    val coordinates: List<@Serializable(with = RawGpsSampleSerializer::class) RawGpsSample> = emptyList(),
    @SerialName("Version") val version: Int = 0,
)
