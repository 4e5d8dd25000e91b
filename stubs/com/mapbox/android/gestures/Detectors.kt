// Stands in for Mapbox's gestures library (used by the map SDK stand-in): the move and scale
// detectors handed to the gestures plugin's listeners, with the last step's distance.
package com.mapbox.android.gestures

class MoveGestureDetector {
    var lastDistanceX = 0f
        internal set
    var lastDistanceY = 0f
        internal set
    fun setLastDistance(x: Float, y: Float) {
        lastDistanceX = x
        lastDistanceY = y
    }
}

class StandardScaleGestureDetector {
    var scaleFactor = 1f
}
