// Stands in for Mapbox's map SDK (renderer): the map view, a plain FrameLayout that draws no
// map. It holds the MapboxMap and the plugins, and turns a tap into an annotation click or a
// map click at the tapped coordinate.
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.compass.CompassPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.logo.LogoPlugin
import kotlin.math.abs

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @get:JvmName("mapboxMap")
    val mapboxMap = MapboxMap(this)

    private val plugins: Map<String, Any> = mapOf(
        Plugin.MAPBOX_GESTURES_PLUGIN_ID to GesturesPlugin(),
        Plugin.MAPBOX_ANNOTATION_PLUGIN_ID to AnnotationPlugin(this),
        Plugin.MAPBOX_COMPASS_PLUGIN_ID to CompassPlugin(),
        Plugin.MAPBOX_LOGO_PLUGIN_ID to LogoPlugin(),
        Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID to LocationComponentPlugin(),
    )
    private var downX = 0f
    private var downY = 0f

    fun getMapboxMap() = mapboxMap

    @Suppress("UNCHECKED_CAST")
    fun <T> getPlugin(id: String): T? = plugins[id] as T?

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> if (abs(event.x - downX) < TAP_SLOP && abs(event.y - downY) < TAP_SLOP) {
                val pixel = ScreenCoordinate(event.x.toDouble(), event.y.toDouble())
                if (!getPlugin<AnnotationPlugin>(Plugin.MAPBOX_ANNOTATION_PLUGIN_ID)!!.onTap(pixel)) {
                    getPlugin<GesturesPlugin>(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!.onMapClick(mapboxMap.coordinateForPixel(pixel))
                }
            }
        }
        return true
    }

    private companion object {
        const val TAP_SLOP = 16f
    }
}
