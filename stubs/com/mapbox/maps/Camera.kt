// Stands in for Mapbox's map SDK (renderer): camera values (state, insets, screen
// points, bounds) and the camera-changed and map-idle events.
package com.mapbox.maps

import com.mapbox.geojson.Point

data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

data class ScreenCoordinate(val x: Double, val y: Double)

data class CoordinateBounds(val southwest: Point, val northeast: Point)

data class CameraState(
    val center: Point,
    val padding: EdgeInsets,
    val zoom: Double,
    val bearing: Double,
    val pitch: Double,
)

class CameraChanged(val cameraState: CameraState)

class MapIdle

fun interface CameraChangedCallback {
    fun run(cameraChanged: CameraChanged)
}

fun interface MapIdleCallback {
    fun run(mapIdle: MapIdle)
}
