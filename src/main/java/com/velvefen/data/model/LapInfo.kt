/*
 * Serializable per-lap summary of integer counters plus a decimal pace.
 */
package com.velvefen.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LapInfo(
    val lap: Int,
    val pointIdx: Int,
    val distance: Int,
    val elev: Int,
    val duration: Int,
    val pace: Double,
)
