// Stands in for Mapbox's map SDK (renderer): the gestures plugin, which hands map clicks and
// moves to its listeners and keeps its scale listeners, its other listeners and running animators,
// and its settings (kept only).
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import com.mapbox.geojson.Point
import com.mapbox.maps.ScreenCoordinate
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
    /**
     * Only kept: onMove below doesn't read it, whereas Mapbox stops panning while it is false.
     */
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
        // Every listener hears the move and their results are ignored; in Mapbox a listener
        // returning true keeps the map from panning.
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

    /** Other gesture listeners held by the plugin. */
    val listeners = ArrayList<Any>()

    /** Updates posted on the main thread, the fling and scale animations that are running. */
    val mainHandler = Handler(Looper.getMainLooper())
    val pendingUpdates = ArrayList<Any>()
    val flingAnimators = ArrayList<ValueAnimator>()
    val scaleAnimators = ArrayList<ValueAnimator>()

    fun cancelAnimators(animators: MutableList<ValueAnimator>) {
        animators.toList().forEach { it.cancel() }
        animators.clear()
    }
}

enum class ScrollMode { HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL }

/** The gesture settings, as read from a map view's attributes. */
class GesturesSettingsBuilder {
    var rotateEnabled = true
    var pinchToZoomEnabled = true
    var scrollEnabled = true
    var simultaneousRotateAndPinchToZoomEnabled = true
    var pitchEnabled = true
    var scrollMode = ScrollMode.HORIZONTAL_AND_VERTICAL
    var doubleTapToZoomInEnabled = true
    var doubleTouchToZoomOutEnabled = true
    var quickZoomEnabled = true
    var focalPoint: ScreenCoordinate? = null
    var pinchToZoomDecelerationEnabled = true
    var rotateDecelerationEnabled = true
    var scrollDecelerationEnabled = true
    var increaseRotateThresholdWhenPinchingEnabled = true
    var increaseScrollThresholdWhenRotatingEnabled = true
    var zoomAnimationAmount = 1f
    var pinchScrollEnabled = true
    var pitchScrollEnabled = true
}

val MapView.gestures: GesturesPlugin
    get() = getPlugin(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!
