/*
 * Estimates sunrise, sunset and solar noon for a coordinate and date using approximate formulas
 * for solar declination and the equation of time. computeSunTimes works in fractional UTC hours.
 * hoursToDateTime turns each of those hours into a local date-time in the system zone, moving the
 * date when the hours fall outside 0 to 24.
 */
package app.geo

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin

object SunTimeCalculator {
fun computeSunTimes(latitude: Double, longitude: Double, date: LocalDate = LocalDate.now()): SunTimes {
    val zoneId = ZoneId.systemDefault()
    // require throws IllegalArgumentException for coordinates out of range.
    require(latitude in -90.0..90.0) { "纬度必须在-90到90之间" }
    require(longitude in -180.0..180.0) { "经度必须在-180到180之间" }

    val dayOfYear = date.dayOfYear
    val declination = Math.toDegrees(asin(0.39795 * cos(0.017203 * (dayOfYear - 173))))
    val dayAngle = (dayOfYear - 81) * (2 * Math.PI) / 365
    val timeEquation = 9.87 * sin(2 * dayAngle) -
                      7.53 * cos(dayAngle) -
                      1.5 * sin(dayAngle)

    val lat = Math.toRadians(latitude)
    val decl = Math.toRadians(declination)
    // The 90.833° zenith is the standard sunrise angle, allowing for refraction and the sun's
    // radius.
    val zenith = Math.toRadians(90.833)

    val cosHourAngle = (cos(zenith) - sin(lat) * sin(decl)) / (cos(lat) * cos(decl))
    // Outside [-1, 1] the sun does not cross the horizon on that day
    val hourAngle = if (cosHourAngle > 1.0 || cosHourAngle < -1.0) {
        null
    } else {
        Math.toDegrees(acos(cosHourAngle))
    }

    // When the sun does not rise or set that day, only solar noon is given and sunrise and sunset
    // are null.
    val sun = if (hourAngle == null) {
        // Dividing longitude by 15 converts degrees to hours, and the minutes are converted to
        // hours; e.g. longitude 30 puts noon near 10:00 UTC before the correction.
        val solarNoon = 12.0 - longitude/15.0 - timeEquation/60.0
        SunTimes(null, null, hoursToDateTime(solarNoon, date, zoneId))
    } else {
        val solarNoon = 12.0 - longitude/15.0 - timeEquation/60.0
        val sunrise = solarNoon - hourAngle/15.0
        val sunset = solarNoon + hourAngle/15.0

        SunTimes(
            hoursToDateTime(sunrise, date, zoneId),
            hoursToDateTime(sunset, date, zoneId),
            hoursToDateTime(solarNoon, date, zoneId)
        )
    }

    return sun
}

fun hoursToDateTime(hours: Double, date: LocalDate, zoneId: ZoneId): LocalDateTime {
    var adjustedHours = hours
    var adjustedDate = date

    // Wraps by at most one day; e.g. -1.5 becomes 22.5 on the previous date.
    if (adjustedHours < 0) {
        adjustedHours += 24.0
        adjustedDate = adjustedDate.minusDays(1)
    } else if (adjustedHours >= 24) {
        adjustedHours -= 24.0
        adjustedDate = adjustedDate.plusDays(1)
    }

    val hour = adjustedHours.toInt()
    val minutes = (adjustedHours - hour) * 60
    val minute = minutes.toInt()
    // Truncation drops fractional seconds; e.g. 6.5125 h gives 06:30:45.
    val second = ((minutes - minute) * 60).toInt()

    // The hours are UTC, so this re-expresses them as wall-clock time in zoneId.
    return LocalDateTime.of(adjustedDate, LocalTime.of(hour, minute, second))
        .atZone(ZoneId.of("UTC"))
        .withZoneSameInstant(zoneId)
        .toLocalDateTime()
}
}
