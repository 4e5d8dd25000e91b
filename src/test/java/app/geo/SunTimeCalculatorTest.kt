/*
 * Checks SunTimeCalculator in the JVM default time zone, which the test swaps and the @After hook
 * restores. A mid-latitude summer day must give sunrise and sunset within three minutes of the
 * expected local times, and a high-Arctic winter day gives neither.
 */
package app.geo

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SunTimeCalculatorTest {
    /**
     * Captured at construction so restoreZone can put back whatever zone the run started with.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun sunriseAndSunsetInLocalTimeAndNoneInPolarNight() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        val day = LocalDate.of(2024, 6, 21)
        // Beijing on the June solstice: sunrise 04:46, sunset 19:46 local time.
        val beijing = SunTimeCalculator.computeSunTimes(39.9042, 116.4074, day)
        assertTrue(near(beijing.sunrise!!, day.atTime(4, 46)))
        assertTrue(near(beijing.sunset!!, day.atTime(19, 46)))
        // The formatter prints hours then minutes, so any sunset from 19:43 to 19:49 starts with
        // "19:4".
        assertTrue(beijing.sunset!!.format(beijing.formatter).startsWith("19:4"))
        val svalbard = SunTimeCalculator.computeSunTimes(78.2, 15.6, LocalDate.of(2024, 12, 21))
        assertNull(svalbard.sunrise)
        assertNull(svalbard.sunset)
    }

    /**
     * The absolute value makes both directions count, so a result three minutes early or late
     * still passes.
     */
    private fun near(actual: LocalDateTime, expected: LocalDateTime) =
        Duration.between(expected, actual).abs().toMinutes() <= 3
}
