package app.geo

import java.util.Date

/**
 * One recorded fix of a track; elevation and time are null when the source does not supply them.
 */
data class TrackPoint(
    val latitude: Double,
    val longitude: Double,
    val elevation: Double?,
    val time: Date?,
    val speed: Double? = null,
    val horizontalAccuracy: Double? = null,
    val verticalAccuracy: Double? = null,
    val speedAccuracy: Double? = null
)
