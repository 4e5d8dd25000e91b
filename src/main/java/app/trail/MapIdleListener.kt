/*
 * Sends map camera changes and idle events to ExploreFragment.onMapChanged. Camera changes are
 * throttled through viewModel.lastRequestTime, but idle events always refresh and leave that
 * timestamp unchanged.
 */
package app.trail

import android.os.SystemClock
import com.mapbox.maps.CameraChanged
import com.mapbox.maps.CameraChangedCallback
import com.mapbox.maps.MapIdle
import com.mapbox.maps.MapIdleCallback

class MapIdleListener(private val owner: ExploreFragment) : CameraChangedCallback, MapIdleCallback {
    override fun run(it: CameraChanged) {
        val viewModel = owner.viewModel
        // A monotonic clock, so wall-clock changes cannot stall the throttle.
        val now = SystemClock.elapsedRealtime()
        // 相机变化时最多每 400ms 刷新一次
        if (now - viewModel.lastRequestTime < 400) return
        viewModel.lastRequestTime = now
        owner.onMapChanged()
    }

    override fun run(it: MapIdle) {
        owner.onMapChanged()
    }
}
