/*
 * Runs flyover tasks on the fragment's views, and kind picks the task. Each run reads the
 * fragment's current progress and map state, so it can be posted again and again. It does nothing
 * while the map or the route position is missing.
 */
package app.trail

import android.view.View
import com.mapbox.maps.CameraOptions
import com.mapbox.turf.TurfMeasurement

/**
 * The 3D flyover's view tasks; [kind] 0 draws the current playback position (the hiker marker, and
 * the camera following the smoothed route looking ahead, tilted by the pitch bar); 1 removes the
 * faded-out loading overlay.
 */
class DebugUtil(private val fragment: Hiking3DFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val map = fragment.mapboxMap ?: return
                // progress is a fraction of the route. For example, 0.25 of 8000 m is the point
                // 2000 m in.
                val distance = fragment.progress * fragment.totalDistance
                val position = fragment.pointAt(distance) ?: return
                fragment.hikerSource?.geometry(position.point)
                // Centres on smoothPoint's result, or on the marker's own point when that is null.
                // The bearing aims at the point 60 m further on.
                val center = fragment.smoothPoint(distance, 60.0) ?: position.point
                val ahead = fragment.pointAt(distance + 60.0)?.point
                // The pitch is read from stepSize on every run, so a change takes effect at the
                // next frame.
                val camera = CameraOptions.Builder().center(center).pitch(fragment.stepSize)
                // At the route's end nothing lies ahead, so the bearing is kept.
                if (ahead != null && ahead != center) camera.bearing(TurfMeasurement.bearing(center, ahead))
                map.setCamera(camera.build())
            }
            else -> fragment.binding?.overlay?.visibility = View.GONE
        }
    }
}
