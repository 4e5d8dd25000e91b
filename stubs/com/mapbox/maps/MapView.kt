// Stands in for Mapbox's map SDK (renderer): the map view, a plain FrameLayout that draws no
// map. It holds the MapboxMap and the plugins, turns a tap into an annotation click or a map
// click at the tapped coordinate, and a drag into a move that pans the camera.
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
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import kotlin.math.abs

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @get:JvmName("mapboxMap")
    val mapboxMap = MapboxMap(this)

    private val plugins: Map<String, Any> = mapOf(
        Plugin.MAPBOX_GESTURES_PLUGIN_ID to GesturesPlugin(),
        Plugin.MAPBOX_ANNOTATION_PLUGIN_ID to AnnotationPlugin(this),
        Plugin.MAPBOX_COMPASS_PLUGIN_ID to CompassPlugin(),
        Plugin.MAPBOX_LOGO_PLUGIN_ID to LogoPlugin(),
        Plugin.MAPBOX_SCALEBAR_PLUGIN_ID to ScaleBarPlugin(),
        Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID to LocationComponentPlugin(),
    )
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var moving = false

    fun getMapboxMap() = mapboxMap

    @Suppress("UNCHECKED_CAST")
    fun <T> getPlugin(id: String): T? = plugins[id] as T?

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only one-finger drags and taps are handled here; pinch, rotate and fling, which Mapbox's
        // gestures turn into camera changes, do nothing.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                moving = false
            }
            MotionEvent.ACTION_MOVE -> {
                val gestures = getPlugin<GesturesPlugin>(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!
                if (!moving && (abs(event.x - downX) >= TAP_SLOP || abs(event.y - downY) >= TAP_SLOP)) {
                    moving = true
                    gestures.onMoveBegin()
                }
                if (moving) {
                    // The coordinate under the finger stays under it: the center moves the other way.
                    val center = mapboxMap.pixelForCoordinate(mapboxMap.cameraState.center)
                    val target = ScreenCoordinate(center.x - (event.x - lastX), center.y - (event.y - lastY))
                    gestures.onMove(lastX - event.x, lastY - event.y)
                    mapboxMap.setCamera(CameraOptions.Builder().center(mapboxMap.coordinateForPixel(target)).build())
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> if (moving) {
                getPlugin<GesturesPlugin>(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!.onMoveEnd()
            } else if (abs(event.x - downX) < TAP_SLOP && abs(event.y - downY) < TAP_SLOP) {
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
