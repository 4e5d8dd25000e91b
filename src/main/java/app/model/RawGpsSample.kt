/*
 * Holds one raw fix with its optional motion and sensor values, and converts it either to scaled
 * longs for storage or to a track point.
 */
package app.model

import com.velvefen.data.model.RawGpsSampleSerializer
import kotlinx.serialization.Serializable
import kotlin.math.roundToLong

/**
 * One raw GPS fix as recorded or imported (a trail's source coordinates): degrees, altitude in metres,
 * time in epoch milliseconds; speed, bearing and accuracies are -1.0 when unknown. Stored as a list of
 * scaled longs by RawGpsSampleSerializer. Sensor values (power, heart rate, cadence, oxygen) are null
 * when the fix has none.
 */
@Serializable(with = RawGpsSampleSerializer::class)
data class RawGpsSample(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val time: Long,
    val speed: Double = -1.0,
    val bearing: Double = -1.0,
    val accuracy: Double = -1.0,
    val verticalAccuracy: Double = -1.0,
    val power: Double? = null,
    val heartRate: Double? = null,
    val cadence: Double? = null,
    val oxygen: Double? = null,
) {
    val elevation: Double get() = altitude

    /**
     * True when any one of the four sensor values is present.
     */
    val hasSensorData: Boolean get() = power != null || heartRate != null || cadence != null || oxygen != null

    /** The stored form, in RawGpsSampleSerializer's order: longitude, latitude, altitude, time, then the optional values. */
    fun toLongs(): List<Long> = listOf(
        (longitude * 1e7).roundToLong(), (latitude * 1e7).roundToLong(), (altitude * 100).roundToLong(), time,
        (accuracy * 100).roundToLong(), (speed * 100).roundToLong(), (bearing * 100).roundToLong(), (verticalAccuracy * 100).roundToLong(),
    )

    /** The fix as a track point (position, altitude and time). */
    fun toGeoPoint() = GeoPoint(latitude, longitude, altitude, time)
}
