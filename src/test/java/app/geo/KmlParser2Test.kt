/*
 * Feeds a small KML document through KmlParser2, which acts as the SAX handler, and checks what it
 * collects after parsing. It checks the document and first placemark names, a Point placemark
 * turned into a waypoint, and one segment each for a LineString and a gx:Track, where malformed
 * coordinates and times are handled tolerantly.
 */
package app.geo

import javax.xml.parsers.SAXParserFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KmlParser2Test {
    @Test
    fun kmlGivesLineAndTrackSegmentsAndPointWaypoints() {
        // The LineString holds two good tuples, then "bad" and a lone "8.3", which the
        // expectations below drop; the track has three coordinates but only two times.
        val kml = """<?xml version="1.0"?>
            <kml xmlns:gx="http://www.google.com/kml/ext/2.2"><Document><name>Lakes</name>
              <Placemark><name>Start</name><Point><coordinates>8.1,46.1,900</coordinates></Point></Placemark>
              <Placemark><LineString><coordinates>8.1,46.1,900 8.2,46.2 bad 8.3</coordinates></LineString></Placemark>
              <Placemark><gx:Track>
                <when>2024-06-01T08:00:00Z</when><when>nonsense</when>
                <gx:coord>8.4 46.4 950</gx:coord><gx:coord>8.5 46.5</gx:coord><gx:coord>8.6 46.6 990</gx:coord>
              </gx:Track></Placemark>
            </Document></kml>"""
        val handler = KmlParser2(KmlData(), ArrayList(), ArrayList())
        SAXParserFactory.newInstance().newSAXParser().parse(kml.byteInputStream(), handler)
        val data = handler.document

        assertEquals("Lakes", data.documentName)
        assertEquals("Start", data.firstPlacemarkName)
        // KML writes longitude first, so the tuple 8.1,46.1,900 becomes latitude 46.1, longitude
        // 8.1, elevation 900, and the waypoint takes the placemark's name.
        assertEquals(listOf(Waypoint(46.1, 8.1, 900.0, null, "Start", null)), data.waypoints)
        assertEquals(2, data.segments.size)
        // The second tuple has no third value, so its elevation is null.
        assertEquals(listOf(TrackPoint(46.1, 8.1, 900.0, null), TrackPoint(46.2, 8.2, null, null)), data.segments[0].points)
        val track = data.segments[1].points
        // Times pair with coordinates by position; an unreadable time keeps its slot as null.
        assertEquals(listOf(1717228800000L, null, null), track.map { it.time?.time })
        assertEquals(listOf(46.4, 46.5, 46.6), track.map { it.latitude })
        // The middle gx:coord has only two numbers, so it gets no elevation.
        assertNull(track[1].elevation)
    }
}
