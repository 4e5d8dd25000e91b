/*
 * Immutable value grouping GNSS status fields; every field defaults to false, zero or null.
 */
package app.location2

data class GnssSignalState(
    val gpsState: Boolean = false,
    val totalSatellites: Int = 0,
    val usedInFix: Int = 0,
    val avgCn0: Float? = null,
    val timestamp: Long = 0L
)
