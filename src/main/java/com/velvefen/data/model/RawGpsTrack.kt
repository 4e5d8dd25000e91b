/*
 * Serializable track container holding a coordinate system, samples and a version.
 */
package com.velvefen.data.model

import kotlinx.serialization.SerialName
import app.model.RawGpsSample
import kotlinx.serialization.Serializable

/**
 * Each coordinate is decoded by RawGpsSampleSerializer from a number list, and a missing key
 * defaults to zero or empty.
 */
@Serializable
data class RawGpsTrack(
    @SerialName("CordSys") val cordSys: Int = 0,
    @SerialName("Coordinates")
    val coordinates: List<@Serializable(with = RawGpsSampleSerializer::class) RawGpsSample> = emptyList(),
    @SerialName("Version") val version: Int = 0,
)
