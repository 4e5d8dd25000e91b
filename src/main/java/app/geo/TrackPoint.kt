/*
 * Holds one recorded track position, with required coordinates, optional elevation and time, and
 * optional sensor readings that default to null.
 */
package app.geo

import java.util.Date

data class TrackPoint(
    val latitude: Double,
    val longitude: Double,
    val elevation: Double?,
    val time: Date?,
    val temperatureCelsius: Double? = null,
    val dewPointCelsius: Double? = null,
    val humidityPercent: Double? = null,
    val power: Double? = null,
    val speed: Double? = null,
    val bearing: Double? = null,
    val accuracy: Double? = null,
    val verticalAccuracy: Double? = null
)
