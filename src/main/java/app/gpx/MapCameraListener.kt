package app.gpx

import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.gestures.OnScaleListener

/**
 * Zoom listener of the Map tab: once a pinch ends on a zoom whose clustering differs from the
 * pins shown, the pins are drawn again (dots below the threshold, pins above it).
 */
class MapCameraListener(val owner: MyLocationFragment) : OnScaleListener {
    override fun onScaleBegin(detector: StandardScaleGestureDetector) {}

    override fun onScale(detector: StandardScaleGestureDetector) {}

    override fun onScaleEnd(detector: StandardScaleGestureDetector) {
        val binding = owner.binding ?: return
        val zoom = (binding.separator as MapView).getMapboxMap().cameraState.zoom
        if (zoom != owner.lastKnownZoom && owner.shouldCluster(zoom) != owner.isClustered) {
            owner.updatePlanningView(owner.allTrails)
        }
    }
}
