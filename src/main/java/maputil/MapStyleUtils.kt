/*
 * Adds direction arrows to a map style, as a symbol layer along a line source plus the arrow image
 * that layer draws, and switches terrain on or off. It also gives the status bar height and
 * converts dp to pixels.
 */
package maputil

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import app.map2.TerrainStyleListener
import com.bumptech.glide.e_2
import com.mapbox.maps.MapView
import com.mapbox.maps.Style

object MapStyleUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Int = app.map2.dpToPx(dp)

    /** The system status bar's height in pixels; 0 where the system names none. */
    @JvmStatic
    val statusBarHeight: Int
        get() = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
            .let { if (it > 0) Resources.getSystem().getDimensionPixelSize(it) else 0 }

    /** Arrows along the line of [sourceId], pointing the way the line runs. */
    @JvmStatic
    fun addDirectionArrowLayer(style: Style, sourceId: String, layerId: String, iconId: String) {
        // Returns early when the layer already exists, so calling this again doesn't add a second
        // arrow layer.
        if (style.styleLayerExists(layerId)) return
        style.addStyleLayer(
            e_2.D(
                mapOf(
                    "id" to layerId, "type" to "symbol", "source" to sourceId,
                    "symbol-placement" to "line", "symbol-spacing" to 80.0,
                    "icon-image" to iconId, "icon-allow-overlap" to true, "icon-ignore-placement" to true,
                )
            ),
            null,
        )
    }

    /** A white arrow pointing right (the line's direction), [iconId] in the style's images. */
    @JvmStatic
    fun addDirectionArrowImage(style: Style, context: Context, iconId: String) {
        // 12 dp in pixels, but at least 8: a density of 2 gives 24, and a density of 0.5 gives 6,
        // which is raised to 8.
        val size = (12 * context.resources.displayMetrics.density).toInt().coerceAtLeast(8)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val arrow = Path().apply {
            // The triangle's back edge is 20% in from the left at 15% and 85% of the height, and
            // its tip is at 85% across and mid height, so on 24 px the tip is at (20.4, 12).
            moveTo(size * 0.2f, size * 0.15f)
            lineTo(size * 0.85f, size * 0.5f)
            lineTo(size * 0.2f, size * 0.85f)
            close()
        }
        Canvas(bitmap).drawPath(arrow, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
        style.addImage(iconId, bitmap)
    }

    /** Raises the map's relief from the terrain elevation source, or flattens it again. */
    @JvmStatic
    fun applyTerrain(mapView: MapView, enabled: Boolean) {
        // The terrain change is made in the listener once the map's style is available.
        mapView.mapboxMap.getStyle(TerrainStyleListener(enabled))
    }
}
