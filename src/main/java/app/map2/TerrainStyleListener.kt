/*
 * Applied each time a style loads: disabled, it sets an empty terrain; enabled, it adds the
 * raster-dem source and points the terrain at it with an exaggeration of 1.5.
 */
package app.map2

import com.bumptech.glide.e_2
import com.mapbox.bindgen.Value
import com.mapbox.maps.Style

/** Raises the style's relief from the terrain elevation source when [enabled], or flattens it again. */
class TerrainStyleListener(val enabled: Boolean) : Style.OnStyleLoaded {
    override fun onStyleLoaded(style: Style) {
        if (!enabled) {
            style.setStyleTerrain(Value(HashMap()))
            return
        }
        // Checked first, so running again on a style that already has the source reuses it instead
        // of adding it twice.
        if (!style.styleSourceExists(DEM_SOURCE_ID)) {
            style.addStyleSource(
                DEM_SOURCE_ID,
                e_2.D(mapOf("type" to "raster-dem", "url" to "mapbox://mapbox.mapbox-terrain-dem-v1", "tileSize" to 512)),
            )
        }
        style.setStyleTerrain(e_2.D(mapOf("source" to DEM_SOURCE_ID, "exaggeration" to 1.5)))
    }

    private companion object {
        const val DEM_SOURCE_ID = "mapbox-dem"
    }
}
