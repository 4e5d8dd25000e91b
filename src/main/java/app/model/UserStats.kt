/*
 * Holds a user's activity totals and rank percentages, read from the keys given by each SerialName
 * annotation.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys differ from property names; for example, ActivityCount maps to hikeCount. Only
 * maxElevTitle can be changed after construction.
 */
@Serializable
data class UserStats(
    @SerialName("Distance")
    val totalDistance: Double = 0.0,
    @SerialName("ElevGain")
    val totalElevGain: Int = 0,
    @SerialName("MaxElev")
    val maxElev: Int = 0,
    @SerialName("MaxElevTitle")
    var maxElevTitle: String = "",
    @SerialName("ActivityCount")
    val hikeCount: Int = 0,
    @SerialName("CityCount")
    val cityCount: Int = 0,
    @SerialName("ElevRankPct")
    val elevRankPct: Double = 0.0,
    @SerialName("AltRankPct")
    val altRankPct: Double = 0.0,
) : java.io.Serializable
