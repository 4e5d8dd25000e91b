/*
 * Reacts to map drags on two screens. mode picks the screen, and owner is cast to match it. A drag
 * that starts on the navigate screen shows the recentre button, and a drag that ends on the Map
 * tab offers a new search.
 */
package app.track

import app.gpx.MyLocationFragment
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.velvefen.hikely.NavigateActivity

/**
 * Move listener of a map the user drags. Mode 0, the navigate screen: the camera stops following
 * and the recentre button shows. Otherwise the Map tab: once the map is dragged, "search this
 * area" is offered.
 */
class TrackMapListener(val mode: Int, val owner: Any) : OnMoveListener {
    override fun onMoveBegin(detector: MoveGestureDetector) {
        if (mode != 0) return
        val activity = owner as NavigateActivity
        // Clears the flag first, so updateRecenterButton treats the button as wanted.
        activity.recenterHidden = false
        activity.updateRecenterButton(activity.getSheetHeight())
    }

    /**
     * Returning false leaves the gesture to the map's own handling, so the camera still moves.
     */
    override fun onMove(detector: MoveGestureDetector): Boolean = false

    override fun onMoveEnd(detector: MoveGestureDetector) {
        if (mode == 0) return
        val fragment = owner as MyLocationFragment
        // Skipped when the fragment's binding is null, for example when a drag ends after its
        // views are gone.
        if (fragment.binding != null) MyLocationFragment.showRetryButton(fragment)
    }
}
