package app.track

import app.gpx.MyLocationFragment
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.plugin.gestures.OnMoveListener

/** Move listener of the Map tab: once the map is dragged, "search this area" is offered. */
class TrackMapListener(val mode: Int, val owner: MyLocationFragment) : OnMoveListener {
    override fun onMoveBegin(detector: MoveGestureDetector) {}

    override fun onMove(detector: MoveGestureDetector): Boolean = false

    override fun onMoveEnd(detector: MoveGestureDetector) {
        if (owner.binding != null) MyLocationFragment.showRetryButton(owner)
    }
}
