/*
 * Opens GPX, KMZ and KML files through GpxImportActivity with a VIEW intent on a file URI, and
 * reads the outcome from the latest toast. Successful imports are checked both in TrailStore's
 * in-memory data and in the trail file and index written under DirHelper's category 6 directory. A
 * failed import must leave that directory's trail-file count unchanged.
 */
package com.velvefen.hikely

import android.content.Intent
import android.net.Uri
import app.boundary.TrailStore
import app.location2.DirHelper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GpxImportActivityTest {
    @get:Rule
    val dir = TemporaryFolder()

    private fun open(file: File): String {
        // setup() takes the activity through its start, and the toast it leaves behind is the only
        // result the tests read.
        Robolectric.buildActivity(GpxImportActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup()
        return ShadowToast.getTextOfLatestToast().toString()
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * A missing directory lists as null and counts as 0 files.
     */
    private fun storedTrailFiles() = File(DirHelper.getCategoryDir(6)).list { _, n -> n.startsWith("trail_") }?.size ?: 0

    @Test
    fun gpxFileIsImportedAndSaved() {
        val gpx = dir.newFile("walk.gpx")
        gpx.writeText("""<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Ridge walk</name><trkseg>
            <trkpt lat="46.000" lon="8.000"><ele>900</ele><time>2024-06-01T08:00:00Z</time></trkpt>
            <trkpt lat="46.005" lon="8.000"><ele>950</ele><time>2024-06-01T08:10:00Z</time></trkpt>
            <trkpt lat="46.010" lon="8.000"><ele>930</ele><time>2024-06-01T08:20:00Z</time></trkpt>
            </trkseg></trk></gpx>""")

        assertEquals(string(R.string.import_result_success), open(gpx))
        val trail = TrailStore.trailsData.value!!.first { it.title == "Ridge walk" }
        assertEquals(3, trail.coordinates.size)
        // The three points are ten minutes apart, so the duration is 1200 s; the ascent counts
        // only the 900 to 950 climb and not the drop to 930; 0.01° of latitude is about 1112 m.
        assertEquals(1200, trail.duration)
        assertEquals(50.0, trail.ascent, 0.01)
        assertEquals(1112.0, trail.distance, 5.0)
        // Saved as the trail's own file, listed in the index
        val saved = File(DirHelper.getCategoryDir(6), "trail_${trail.hash}.json").readText()
        assertTrue(saved, saved.contains("\"Title\":\"Ridge walk\""))
        // The index only has to mention the trail's hash.
        assertTrue(File(DirHelper.getCategoryDir(6), "trails_index.json").readText().contains(trail.hash))
    }

    @Test
    fun kmzFileIsImported() {
        val kmz = dir.newFile("lakes.kmz")
        // KML lists coordinates as longitude, latitude, elevation, so the first point lies at 46.1
        // N, 8.1 E.
        ZipOutputStream(kmz.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("doc.kml"))
            zip.write("""<kml><Document><name>Lakes</name><Placemark><LineString>
                <coordinates>8.1,46.1,900 8.2,46.2,950 8.3,46.3,990</coordinates></LineString></Placemark></Document></kml>""".toByteArray())
        }
        assertEquals(string(R.string.import_result_success), open(kmz))
        // The import makes the new trail current, so it is found through currentIdData rather than
        // by searching titles.
        assertNotNull(TrailStore.findTrail(TrailStore.currentIdData.value!!)?.takeIf { it.title == "Lakes" })
    }

    @Test
    fun fileWithoutTrackShowsTheErrorAndSavesNothing() {
        val kml = dir.newFile("empty.kml")
        // A single Point gives no track points, which the activity reports with its own message.
        kml.writeText("""<kml><Document><name>Nothing</name><Placemark><Point><coordinates>8.1,46.1</coordinates></Point></Placemark></Document></kml>""")
        val before = storedTrailFiles()
        assertEquals(string(R.string.import_result_no_track_points), open(kml))
        assertEquals(before, storedTrailFiles())
        assertFalse(TrailStore.trailsData.value.orEmpty().any { it.title == "Nothing" })
    }

    @Test
    fun unreadableFileShowsTheFailure() {
        // The file is never created, so opening it fails, and the toast is the failure title, a
        // colon and a detail.
        val missing = File(dir.root, "gone.gpx")
        val toast = open(missing)
        assertTrue(toast, toast.startsWith(string(R.string.import_failed_title) + ": "))
    }
}
