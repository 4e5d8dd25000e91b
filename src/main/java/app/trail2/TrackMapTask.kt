/*
 * Runs one deferred TrackMapView action chosen by kind: the style toggle's listener step,
 * restoring the scroll offset saved on entering fullscreen, or, for any other kind, hiding the
 * controls.
 */
package app.trail2

import com.velvefen.ui.widget.TrackMapView

class TrackMapTask(val mapView: TrackMapView, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            KIND_POST_TOGGLE_MAP_STYLE -> {
                if (!mapView.ready) {
                    mapView.onMapClickListener?.invoke()
                }
                // ready is reset whether or not the listener ran.
                mapView.ready = false
            }

            KIND_POST_RESTORE_SCROLL -> {
                mapView.scrollView.scrollTo(0, mapView.lastIndex)
            }

            else -> mapView.setControlsHidden(true, true)
        }
    }

    companion object {
        const val KIND_POST_TOGGLE_MAP_STYLE: Int = 0
        const val KIND_POST_RESTORE_SCROLL: Int = 1
    }
}
