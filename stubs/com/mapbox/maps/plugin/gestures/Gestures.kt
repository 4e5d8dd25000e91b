// Stands in for Mapbox's map SDK (renderer): the gestures plugin, which hands map clicks and
// moves to its listeners and keeps its scale listeners.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

fun interface OnMapClickListener {
    /** Returns true when the click is consumed, so later listeners don't get it. */
    fun onMapClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    /** Returns true when the move is consumed, so the map doesn't pan. */
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

interface OnScaleListener {
    fun onScaleBegin(detector: StandardScaleGestureDetector)
    fun onScale(detector: StandardScaleGestureDetector)
    fun onScaleEnd(detector: StandardScaleGestureDetector)
}

class GesturesPlugin {
    var scrollEnabled = true
    private val mapClickListeners = ArrayList<OnMapClickListener>()
    private val moveListeners = ArrayList<OnMoveListener>()
    private val scaleListeners = ArrayList<OnScaleListener>()
    private val moveDetector = MoveGestureDetector()

    fun addOnMoveListener(listener: OnMoveListener) {
        moveListeners.add(listener)
    }

    fun addOnScaleListener(listener: OnScaleListener) {
        scaleListeners.add(listener)
    }

    internal fun onMoveBegin() = moveListeners.toList().forEach { it.onMoveBegin(moveDetector) }

    internal fun onMove(dx: Float, dy: Float) {
        moveDetector.setLastDistance(dx, dy)
        moveListeners.toList().forEach { it.onMove(moveDetector) }
    }

    internal fun onMoveEnd() = moveListeners.toList().forEach { it.onMoveEnd(moveDetector) }

    fun addOnMapClickListener(listener: OnMapClickListener) {
        mapClickListeners.add(listener)
    }

    fun removeOnMapClickListener(listener: OnMapClickListener) {
        mapClickListeners.remove(listener)
    }

    internal fun onMapClick(point: Point) {
        mapClickListeners.toList().any { it.onMapClick(point) }
    }
}

val MapView.gestures: GesturesPlugin
    get() = getPlugin(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!
