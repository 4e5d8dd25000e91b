// Stands in for Mapbox's map SDK (renderer): the gestures plugin's option set and its builder
// (values are kept; nothing reads them to drive gestures).
package com.mapbox.maps.plugin.gestures

data class GesturesOptions(
    val scrollEnabled: Boolean,
    val pitchEnabled: Boolean,
    val rotateEnabled: Boolean,
    val simultaneousRotateAndPinchToZoomEnabled: Boolean,
    val pinchToZoomEnabled: Boolean,
    val scrollMode: Int,
    val doubleTapToZoomInEnabled: Boolean,
    val doubleTouchToZoomOutEnabled: Boolean,
    val quickZoomEnabled: Boolean,
    val pinchScrollEnabled: Boolean,
    val increaseScrollThresholdWhenPinchingEnabled: Boolean,
    val increaseRotateThresholdWhenPinchingEnabled: Boolean,
    val scrollDecelerationEnabled: Boolean,
    val rotateDecelerationEnabled: Boolean,
    val flingDecelerationEnabled: Boolean,
    val decelerationRate: Float,
    val zoomAnimatorAlwaysEnabled: Boolean
)

class GesturesOptionsBuilder {
    var scrollEnabled = true
    var pitchEnabled = true
    var rotateEnabled = true
    var simultaneousRotateAndPinchToZoomEnabled = true
    var pinchToZoomEnabled = true
    var scrollMode = 0
    var doubleTapToZoomInEnabled = true
    var doubleTouchToZoomOutEnabled = true
    var quickZoomEnabled = true
    var pinchScrollEnabled = true
    var increaseScrollThresholdWhenPinchingEnabled = true
    var increaseRotateThresholdWhenPinchingEnabled = true
    var scrollDecelerationEnabled = true
    var rotateDecelerationEnabled = true
    var flingDecelerationEnabled = true
    var decelerationRate = 1.0f
    var zoomAnimatorAlwaysEnabled = false
}
