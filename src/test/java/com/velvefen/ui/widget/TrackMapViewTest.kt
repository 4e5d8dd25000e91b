/*
 * Checks TrackMapView in a plain Activity. After three points are set, the map uses the outdoors
 * style, its track source's data holds the points as [lon,lat] pairs, and the camera centres on
 * the middle point. A click on the ImageView found by id must switch the map to satellite-streets
 * and keep the track data.
 */
package com.velvefen.ui.widget

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import app.model.GeoPoint
import com.mapbox.bindgen.Value
import com.mapbox.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackMapViewTest {
    @Test
    fun drawsTheTrackWithItsEndsAndKeepsItAcrossAStyleSwitch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TrackMapView(activity, null)
        activity.setContentView(view)
        view.setTrackData(listOf(GeoPoint(30.0, 120.0), GeoPoint(30.1, 120.2), GeoPoint(30.2, 120.4)))
        shadowOf(Looper.getMainLooper()).idle()

        val map = view.findViewById<MapView>(2131231317).getMapboxMap()
        // Reads the data property of the track_source source as a string, so contains() can look
        // for one coordinate pair.
        fun trackData() = (map.style!!.sources.getValue("track_source")["data"] as Value).contents as String
        assertEquals("mapbox://styles/mapbox/outdoors-v12", map.style!!.styleURI)
        assertEquals(true, trackData().contains("[120.4,30.2]"))
        // the camera is fitted on the track's middle
        assertEquals(120.2, map.cameraState.center.longitude(), 1e-6)

        // Draining the looper after the click runs whatever work the click posts before the
        // checks.
        view.findViewById<ImageView>(2131230940).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("mapbox://styles/mapbox/satellite-streets-v12", map.style!!.styleURI)
        assertEquals(true, trackData().contains("[120.0,30.0]"))
    }
}
