/*
 * Loads Mapbox styles on a MapView's map and applies TerrainStyleListener to them. It checks that
 * terrain is set when the flag is true and removed when it is false, and that a second application
 * adds no second source. It also checks that loading a new style with the listener applies terrain
 * to that style. The main looper is drained so the style callbacks run.
 */
package app.map2

import android.os.Looper
import com.mapbox.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TerrainStyleListenerTest {
    @Test
    fun terrainFollowsTheFlagAndIsAppliedAgainOnANewStyle() {
        val map = MapView(RuntimeEnvironment.getApplication()).mapboxMap
        map.loadStyle("mapbox://styles/mapbox/outdoors-v12")
        map.getStyle(TerrainStyleListener(true)) // waits for the style
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(map.style!!.terrain)
        map.getStyle(TerrainStyleListener(true)) // the elevation source is not added twice
        assertEquals(1, map.style!!.sources.size)

        map.loadStyle("mapbox://styles/mapbox/satellite-streets-v12", TerrainStyleListener(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("mapbox://styles/mapbox/satellite-streets-v12", map.style!!.styleURI)
        assertNotNull(map.style!!.terrain)
        map.getStyle(TerrainStyleListener(false))
        assertNull(map.style!!.terrain)
    }
}
