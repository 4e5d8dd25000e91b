package app.geo

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Represents the sunrise, sunset, and solar noon times.
 * Times are stored as LocalDateTime.
 */
data class SunTimes(
    val sunrise: LocalDateTime?,
    val sunset: LocalDateTime?,
    val solarNoon: LocalDateTime
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy. It uses the 24-hour
     * clock, for example 18:07.
     */
    val formatter = DateTimeFormatter.ofPattern("HH:mm")

}
