/*
 * Acts as a one-argument callback for the route-planning screen: kind 0 eases the map camera to
 * the given CameraOptions over 500 ms, and any other kind casts its argument to
 * RoutePlanningUiState and pushes it onto the fragment's views. Both paths return Unit, and an
 * argument of the wrong type throws ClassCastException.
 */
package app.trail

import android.view.View
import com.mapbox.maps.CameraOptions
import format.DistanceFormatter
import app.cronet.ipc.ListUtils
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import java.util.Locale

class TrailInfoBinder(
    private val fragment: RoutePlanFragment,
    private val kind: Int
) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val options = value as CameraOptions
                val mapboxMap = fragment.binding!!.mapView.getMapboxMap()
                val options2 = MapAnimationOptions.mapAnimationOptions { duration(500L) }
                mapboxMap.easeTo(options, options2)
                return Unit
            }

            else -> return bindUiState(fragment, value as RoutePlanningUiState)
        }
    }

    private companion object {

        fun bindUiState(fragment: RoutePlanFragment, ui: RoutePlanningUiState): Any {
            // The state is stored first so code reading routeData, such as elevationSampler's
            // coordinate lookup, sees the state being drawn.
            fragment.routeData = ui
            fragment.binding!!.loadingView.visibility = if (ui.isLoading) View.VISIBLE else View.GONE
            fragment.binding!!.activityTypeButton.let { button ->
                val item = ui.activityType
                button.text = item.title
                button.setIconResource(item.iconRes)
            }
            // Distance is held in metres and shown in km to one decimal with a fixed locale, so
            // 12345.0 shows as "12.3 km"; zero or less shows "--".
            fragment.binding!!.distanceText.text =
                if (ui.totalDistance > 0.0) String.format(Locale.US, "%.1f km", ui.totalDistance / 1000.0) else "--"
            // Durations of 60 seconds or less show an empty label.
            fragment.binding!!.timeText.text =
                if (ui.estimatedTimeSeconds > 60) DistanceFormatter.formatDuration(ui.estimatedTimeSeconds) else ""
            // Gain is setElevationProfile's sum of rises over 1 m; it appears only above 5 m and
            // is dimmed to 0.45 while stale.
            if (ui.elevationGain > 5.0) {
                fragment.binding!!.elevationText.visibility = View.VISIBLE
                fragment.binding!!.elevationText.alpha = if (ui.isElevationStale) 0.45f else 1.0f
                fragment.binding!!.elevationText.text = "\u2191${ListUtils.round(ui.elevationGain)}m"
            } else {
                fragment.binding!!.elevationText.visibility = View.GONE
            }
            // The snap button always passes true second and the snapping flag third; the other
            // buttons pass their own flag second and false third.
            fragment.styleButton(fragment.binding!!.snapButton, true, ui.isSnappingEnabled)
            fragment.styleButton(fragment.binding!!.undoButton, ui.canUndo, false)
            fragment.styleButton(fragment.binding!!.redoButton, ui.canRedo, false)
            fragment.styleButton(fragment.binding!!.returnButton, ui.canReturnToStart, false)
            fragment.styleButton(fragment.binding!!.reverseButton, ui.canReverse, false)
            fragment.styleButton(fragment.binding!!.closeButton, ui.canClose, false)
            fragment.styleButton(fragment.binding!!.clearButton, ui.waypoints.isNotEmpty(), false)
            fragment.binding!!.saveButton.let { button ->
                button.isEnabled = ui.canSave
                button.alpha = if (ui.canSave) 1.0f else 0.45f
            }
            // Share follows canSave exactly like save.
            fragment.binding!!.shareButton.let { button ->
                button.isEnabled = ui.canSave
                button.alpha = if (ui.canSave) 1.0f else 0.45f
            }
            fragment.drawRoute(ui)
            // selectedIndex holds the last routeRevision seen, so drawRoute runs for every state
            // but scheduleRouteUpdate only when the revision changes; revisions 3 then 3 again
            // schedule once.
            if (fragment.selectedIndex != ui.routeRevision) {
                fragment.selectedIndex = ui.routeRevision
                fragment.scheduleRouteUpdate()
            }
            return Unit
        }
    }
}
