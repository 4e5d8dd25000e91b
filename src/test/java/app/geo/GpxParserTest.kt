/*
 * Parses a GPX document with GpxParser as the SAX handler and checks the GpxData it collects:
 * metadata, waypoints, track points and the four values of the h:r extension. The sample mixes
 * good and broken elements. A waypoint without lat and a track point whose lat is "bad" are
 * dropped. A point with no ele keeps a null elevation, and one with no extension keeps null
 * weather values.
 */
package app.geo

import java.io.File
import javax.xml.parsers.SAXParserFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GpxParserTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Writes the text to a temp file, runs the SAX parser with the handler over it, and reads data
     * only after parsing ends.
     */
    private fun parse(gpx: String): GpxData {
        val file = File(tmp.root, "walk.gpx").apply { writeText(gpx) }
        val handler = GpxParser()
        file.inputStream().use { SAXParserFactory.newInstance().newSAXParser().parse(it, handler) }
        return handler.data
    }

    @Test
    fun gpxFileGivesItsTrackPointsAndWaypoints() {
        val data = parse("""<?xml version="1.0"?>
            <gpx version="1.1" xmlns:h="https://trails.example/gpx/extensions/v2">
              <metadata><desc>Ridge loop</desc><author><name>Ann</name></author></metadata>
              <wpt lat="46.5" lon="7.9"><ele>2100</ele><name>Hut</name><desc>water</desc></wpt>
              <wpt lon="7.9"><name>no latitude</name></wpt>
              <trk><name>Ridge</name><type>hiking</type><trkseg>
                <trkpt lat="46.50" lon="7.90"><ele>2000.5</ele><time>2024-06-01T08:00:00Z</time>
                  <extensions><h:r>2150,-340,5500,12000</h:r></extensions></trkpt>
                <trkpt lat="46.51" lon="7.91"><time>2024-06-01T08:00:30.250Z</time></trkpt>
                <trkpt lat="bad" lon="7.92"/>
              </trkseg></trk>
            </gpx>""")

        assertEquals("Ridge", data.trackName)
        assertEquals("hiking", data.trackType)
        assertEquals("Ann", data.authorName)
        assertEquals("Ridge loop", data.description)
        assertEquals(listOf(Waypoint(46.5, 7.9, 2100.0, null, "Hut", "water")), data.waypoints)
        assertEquals(2, data.trackPoints.size)
        val first = data.trackPoints[0]
        assertEquals(2000.5, first.elevation!!, 0.0)
        // 2024-06-01T08:00:00Z is 1717200000 s for midnight plus 8 h (28800 s), which gives
        // 1717228800000 ms.
        assertEquals(1717228800000L, first.time!!.time)
        // The h:r values are hundredths: 2150 becomes 21.5 °C, -340 becomes -3.4 °C, 5500 becomes
        // 55 % and 12000 becomes 120 power.
        assertEquals(21.5, first.temperatureCelsius!!, 1e-9)
        assertEquals(-3.4, first.dewPointCelsius!!, 1e-9)
        assertEquals(55.0, first.humidityPercent!!, 1e-9)
        assertEquals(120.0, first.power!!, 1e-9)
        val second = data.trackPoints[1]
        assertNull(second.elevation)
        // The fractional seconds survive: 30.250 s after the first point adds 30250 ms.
        assertEquals(1717228830250L, second.time!!.time)
        assertNull(second.temperatureCelsius)
    }
}
