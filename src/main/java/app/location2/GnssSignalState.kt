package app.location2

/**
 * Defaults describe an inactive receiver with no satellites and no CN0 average.
 */
data class GnssSignalState(
    val isActive: Boolean = false,
    val visibleSatelliteCount: Int = 0,
    val usedSatelliteCount: Int = 0,
    val averageCn0DbHz: Float? = null,
    val updatedAtElapsedRealtime: Long = 0L
)
