package app.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes; maxElevTitle alone is mutable.
 */
@Serializable
data class UserStats(
    val totalDistance: Double = 0.0,
    val totalElevGain: Int = 0,
    val maxElev: Int = 0,
    var maxElevTitle: String = "",
    val hikeCount: Int = 0,
    val cityCount: Int = 0,
    val elevRankPct: Double = 0.0,
    val altRankPct: Double = 0.0,
) : java.io.Serializable
