/*
 * Round-trips GPX through GpxHelper.parseGpx and GpxExporter.buildGpx. With false, the exported
 * track must parse back to the same coordinates, title, start time and duration, and the ampersand
 * in the name must stay escaped. With true, the export writes the trail's srcCoordinates instead,
 * under the title plus _Src.
 */
package app.gpx

import app.geo.GpxHelper
import app.model.RawGpsSample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GpxExporterTest {
    private val gpx = """<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Ridge &amp; lake</name><trkseg>
        <trkpt lat="46.0" lon="8.0"><ele>900.5</ele><time>2024-06-01T08:00:00Z</time></trkpt>
        <trkpt lat="46.005" lon="8.001"><ele>950.25</ele><time>2024-06-01T08:10:00Z</time></trkpt>
        <trkpt lat="46.01" lon="8.002"><ele>930</ele><time>2024-06-01T08:20:00Z</time></trkpt>
        </trkseg></trk></gpx>"""

    @Test
    fun exportedTrailParsesBackToTheSameTrack() {
        // The sample holds three points ten minutes apart, with elevations given to different
        // numbers of decimal places.
        val trail = GpxHelper.parseGpx("ridge.gpx", gpx.byteInputStream()).trail!!
        val exported = GpxExporter.buildGpx(trail, false)
        assertTrue(exported, exported.startsWith("<?xml") && exported.contains("<name>Ridge &amp; lake</name>"))

        val back = GpxHelper.parseGpx("export.gpx", exported.byteInputStream()).trail!!
        assertEquals(trail.coordinates, back.coordinates)
        assertEquals(trail.title, back.title)
        assertEquals(trail.startTime, back.startTime)
        assertEquals(trail.duration, back.duration)
    }

    @Test
    fun sourceExportWritesTheRawPoints() {
        val trail = GpxHelper.parseGpx("ridge.gpx", gpx.byteInputStream()).trail!!
        // Replacing srcCoordinates after parsing decides what the source export writes,
        // independent of the parsed points.
        trail.srcCoordinates = listOf(RawGpsSample(46.0, 8.0, 900.0, 1717228800000), RawGpsSample(46.1, 8.1, -99999.0, 0))
        val exported = GpxExporter.buildGpx(trail, true)
        assertTrue(exported, exported.contains("<name>Ridge &amp; lake_Src</name>"))
        // Raw samples are written with elevation to two decimals and time in UTC with
        // milliseconds.
        assertTrue(exported, exported.contains("<trkpt lat=\"46.0\" lon=\"8.0\"><ele>900.00</ele><time>2024-06-01T08:00:00.000Z</time></trkpt>"))
        // No altitude and no time: the point is written bare
        assertTrue(exported, exported.contains("<trkpt lat=\"46.1\" lon=\"8.1\"></trkpt>"))
    }
}
