/*
 * Holds one trail point and converts it to the scaled-long list, to an android Location, and to a
 * position key. The extra getters only rename fields for callers that use other names. The
 * companion adds a short-name factory and passes coordinate lists to
 * TrailCoordinate$Companion.fromCoordinates.
 */
package app.model

import android.location.Location
import com.velvefen.data.model.TrailCoordinateSerializer
import com.velvefen.data.model.`TrailCoordinate$Companion`
import java.util.Locale
import kotlin.math.roundToLong
import kotlinx.serialization.Serializable

/**
 * One point of a trail: degrees, altitude in metres (-99999.0 when unknown) and time in epoch
 * milliseconds (0 when unknown). Stored as a list of scaled longs by TrailCoordinateSerializer.
 */
@Serializable(with = TrailCoordinateSerializer::class)
data class GeoPoint(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
    val timestamp: Long = 0L,
) {
    val elevation: Double get() = altitude

    val time: Long get() = timestamp

    /** Short names the live-track screen reads a point by. */
    val lat: Double get() = latitude
    val lon: Double get() = longitude
    val ele: Double get() = altitude

    /**
     * Latitude and longitude are multiplied by 1e7 and altitude by 100, then rounded: 39.9042
     * becomes 399042000 and 43.5 m becomes 4350; time is kept as it is, and latitude comes first.
     */
    fun toLongList(): List<Long> = listOf(
        (latitude * 1e7).roundToLong(),
        (longitude * 1e7).roundToLong(),
        (altitude * 1e2).roundToLong(),
        timestamp,
    )

    fun toLocation(): Location = Location("").also {
        it.latitude = latitude
        it.longitude = longitude
        it.altitude = altitude
        it.time = timestamp
    }

    /** The position rounded to about a metre, so nearby fixes of one place share a key. */
    fun positionKey(): String = String.format(Locale.US, "%.5f,%.5f", latitude, longitude)

    companion object {
        @JvmStatic
        fun fromCoordinates(coordinates: List<GeoPoint>): Pair<List<Double>, List<Double>> =
            `TrailCoordinate$Companion`.fromCoordinates(coordinates)

        /** A point built under the short names (the live-track screen's rows). */
        operator fun invoke(lat: Double, lon: Double, ele: Double, time: Long) = GeoPoint(lat, lon, ele, time)
    }
}
