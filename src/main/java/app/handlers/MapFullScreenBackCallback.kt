package app.handlers

import androidx.activity.OnBackPressedCallback
import com.velvefen.ui.widget.TrackMapView
import task.ResultObserver

/** While a track map is full screen (kind 7), back leaves full screen instead of the page. */
class MapFullScreenBackCallback(private val kind: Int, private val mapView: TrackMapView) :
    OnBackPressedCallback(true), ResultObserver {
    override fun handleOnBackPressed() {
        mapView.toggleFullscreen()
    }

    override fun cancel() = remove()
}
