/*
 * Turns values from many navigate-screen flows into view and camera updates on NavigateActivity.
 * The branch is picked by the integer target fixed at construction, not by the type of the value.
 * Each branch casts value to the type its flow should carry, so pairing a target with the wrong
 * flow throws a ClassCastException. Several branches also read other flows' current values through
 * the activity's viewModel, so those flows must already hold values. Any target not matched by 0
 * to 12 falls to the else branch, which treats the value as elapsed seconds.
 */
package app.navigate

import android.content.res.ColorStateList
import android.location.Location
import android.view.View
import app.boundary.EventTracker
import app.boundary.LiveTrackState
import app.boundary.OverlayManager
import app.boundary.OverlayTrailItem
import app.model.GeoPoint
import app.model.Milestone
import app.trail.NavEvent
import app.trail.NavEventType
import app.boundary.TrackingController
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R
import kotlinx.coroutines.flow.FlowCollector
import java.util.Locale
import com.mapbox.maps.plugin.animation.MapAnimationOptions.Companion.mapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import app.res.StringResources
import app.debug.DebugSettings
import format.DistanceFormatter
import app.location2.DeviceOrientation
import app.location2.GnssSignalState
import app.location2.OrientationSensorManager
import kotlin.math.abs
import kotlin.math.min

/** Navigate-screen flow observer rolled into one block; the flow value arrives as [value]. */
class NavigateStateObserver(
    val activity: NavigateActivity,
    val target: Int,
) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        val target = target
        val activity = activity
        when (target) {
            // ── navigation flag: show/hide the nav card and the footer ──
            0 -> {
                // The bare cast only checks the type, so a non-Boolean value throws before any
                // view changes.
                value as Boolean
                activity.binding.header.root.visibility = if (value) View.VISIBLE else View.GONE

                // The footer shows only while navigating with a trail loaded
                activity.binding.footerLayout.visibility =
                    if (value && TrackingController.hasTrail) View.VISIBLE else View.INVISIBLE

                // Entering navigation turns off the initial overview camera and posts NavigateTask
                // 3 to the header, so it runs on a later message-loop turn after the visibility
                // change above.
                if (value) {
                    activity.useInitialCamera = false
                    activity.binding.header.root.post(NavigateTask(activity, 3))
                } else {
                    // Left nav mode → return to overview
                    activity.useInitialCamera = true
                    // Reset camera animation state for overview
                    activity.sheetAnimator?.cancel()
                    // These fields are reset before updateRecenterButton so that the button is
                    // placed from overview defaults, not from leftover navigation state.
                    activity.sheetSize = MapSizeMode.SMALL
                    activity.recenterHidden = true
                    activity.showMilestoneDetails = false
                    activity.dismissHint()
                    activity.updateRecenterButton(activity.getSheetHeight())
                }
                // Re-apply the milestone header with the new overview-mode flag
                activity.updateMilestoneList()
            }
            // ── isDeviating: show the deviation warning card ──
            1 -> {
                value as Boolean
                // Report the deviation warning once when deviation starts
                if (!activity.isLongPressing && value) {
                    // The event is reported only on a false-to-true change, because isLongPressing
                    // still holds the previous value here and is overwritten just after.
                    EventTracker.trackNavigationStep(
                        TrackingController.getStatusText(),
                        "NavView",
                        "ShowDeviationWarning"
                    )
                }
                activity.isLongPressing = value
                activity.binding.topCard.visibility = if (value) View.VISIBLE else View.GONE
                activity.updateCountText(value)
            }
            // ── navEvent: recenter-button events ──
            2 -> {
                // A null event is ignored, and any kind other than the two listed does nothing.
                val event = value as NavEvent?
                if (event != null) {
                    when (event.kind) {
                        NavEventType.INIT_MAP_CAMERA ->
                            if (activity.hasMapLoaded && activity.cameraFollowed) {
                                // The live loading-state point is used only when the map has
                                // loaded and the camera is following; otherwise applyLastLocation
                                // supplies the last captured position.
                                activity.flyToLocation(activity.viewModel.loadingState.value as GeoPoint?)
                            } else {
                                // Map not yet engaged → fly to the last captured GPS position.
                                activity.applyLastLocation()
                            }
                        // Re-anchor the camera to the live position.
                        NavEventType.UPDATE_CAMERA_HEADING ->
                            if (activity.recenterHidden) {
                                (activity.viewModel.loadingState.value as GeoPoint?)?.let(activity::moveCameraToPoint)
                            }
                    }
                }
            }
            3 -> {
                if (value as Boolean) {
                    // A false value does nothing, so this branch can start setup but never undo
                    // it.
                    activity.setupNavigation()
                }
            }
            // ── milestoneList: re-apply the milestone header with the fresh list ──
            4 -> {
                // The list is stored first so that updateMilestoneList and refreshRouteLayers both
                // read the new milestones.
                activity.milestones = value as List<Milestone>
                activity.updateMilestoneList()
                activity.refreshRouteLayers()
            }
            // ── overlayRoutes: tint the overlay FAB and refresh the overlay routes ──
            5 -> {
                value as List<OverlayTrailItem>
                // Illuminate the FAB when any overlay route is selected
                val fabColor = if (OverlayManager.items.value.any { it.isSelectedAsOverlay }) {
                    activity.getColor(R.color.secondary)
                } else {
                    activity.getColor(R.color.brand)
                }
                activity.binding.fabMore.imageTintList = ColorStateList.valueOf(fabColor)
                activity.updateOverlayRoutes()
            }
            // ── live tracking state: button text and tint ──
            6 -> {
                value as LiveTrackState
                activity.binding.header.loginText.text =
                    StringResources.getString(if (value.isActive) R.string.live_stop else R.string.live_start)
                activity.binding.header.loginIcon.imageTintList = ColorStateList.valueOf(
                    activity.getColor(
                        if (value.isActive) R.color.success else R.color.destructive_red
                    )
                )
            }

            // ── toggle button: next vs play ──
            7 -> {
                value as Boolean
                if (value) {
                    activity.binding.header.toggleIcon.setImageResource(R.drawable.ic_next)
                    activity.binding.header.toggleText.text = StringResources.getString(R.string.btn_next)
                } else {
                    activity.binding.header.toggleIcon.setImageResource(R.drawable.ic_play)
                    activity.binding.header.toggleText.text = StringResources.getString(R.string.btn_play)
                }
            }

            // ── route points: refresh the route layers ──
            8 -> {
                value as List<*>
                activity.refreshRouteLayers()
            }
            // ── currentPoint: follow the camera on the real position ──
            9 -> (value as GeoPoint?)?.let { point ->
                if (activity.recenterHidden) {
                    // The camera moves only while the recenter button is hidden. A following
                    // camera is moved directly; otherwise onLocationReceived handles the point.
                    if (activity.cameraFollowed) {
                        activity.moveCameraToPoint(point)
                    } else {
                        activity.onLocationReceived(point)
                    }
                }
                // The marker updates for every non-null point, whether or not the camera moved; a
                // null point skips the whole branch.
                activity.updateNavMarker(point)
            }
            // ── locationState: surface GPS accuracy in the top card ──
            10 -> {
                // Branches 10 and 11 each pass their fresh value together with the other flow's
                // current value, so the status always shows the latest location and GNSS pair.
                value as Location?
                activity.updateGpsStatus(value, activity.viewModel.retryState.value as GnssSignalState?)
            }
            // ── gnssState: visible/used satellite counts in toggle text ──
            11 -> {
                value as GnssSignalState?
                activity.updateGpsStatus(activity.viewModel.readyState.value as Location?, value)
            }

            // ── orientation: rotate the camera with the device ──
            12 -> {
                value as DeviceOrientation
                // Nothing happens unless the debug flag is set and a current position exists; the
                // early return leaves emit entirely.
                if (DebugSettings.debugFlag.value) {
                    val currentPos = activity.viewModel.loadingState.value as GeoPoint? ?: return
                    // The !! throws if the orientation sensor has not yet published a value.
                    val azimuth = OrientationSensorManager.getInstance()
                        .orientationReadOnly.value!!.azimuth.toDouble()

                    val currentMapBearing = activity.accuracyLimit // current camera bearing
                    // This is the shortest angle in degrees. For example, referenceBearing 350 and
                    // camera bearing 10 give abs(340).mod(360) = 340, then min(340, 20) = 20.
                    var angleDiff =
                        abs(activity.referenceBearing - currentMapBearing).mod(360.0).let { min(it, 360 - it) }

                    // In overview this replaces the first result with the gap between
                    // markerBearing and the azimuth.
                    if (activity.useInitialCamera) {
                        // In overview the marker's own bearing against the azimuth decides
                        angleDiff =
                            abs(activity.markerBearing - azimuth).mod(360.0).let {
                                min(
                                    it,
                                    360 - it
                                )
                            }
                    }
                    // The update is throttled: at least 1000 ms between updates while navigating
                    // or 500 ms otherwise, and the angle gap must also reach 5 degrees.
                    val updateInterval = if (activity.isNavigating) 1000L else 500L
                    if (System.currentTimeMillis() - activity.lastUpdateTime >= updateInterval &&
                        angleDiff >= 5.0 && DebugSettings.debugFlag.value
                    ) {
                        // markerBearing = marker's rotation relative to the camera bearing
                        activity.markerBearing = azimuth - currentMapBearing
                        // lastUpdateTime is refreshed even when the camera doesn't move below, so
                        // the throttle counts every marker-bearing change.
                        activity.lastUpdateTime = System.currentTimeMillis()

                        if (activity.recenterHidden) {
                            // The camera keeps its current bearing and is only re-centred on the
                            // position, easing over 500 ms; the rotation shows through
                            // markerBearing.
                            val options = CameraOptions.Builder()
                                .center(
                                    Point.fromLngLat(
                                        currentPos.longitude,
                                        currentPos.latitude
                                    )
                                )
                                .bearing(currentMapBearing)
                                .build()
                            activity.mapboxMap.easeTo(options, mapAnimationOptions { duration(500L) })
                        }
                    }
                }
            }

            // ── totalSeconds: the summary time line ──
            else -> {
                // Negative seconds are shown as zero.
                val seconds = (value as Number).toInt()
                activity.binding.header.countText.text =
                    DistanceFormatter.formatTime(if (seconds >= 0) seconds else 0)
                // Distances under 1000 m show whole metres, e.g. 850.4 gives "850". Longer ones
                // show kilometres with two decimals below 100 km (1234.5 m gives "1.23") and one
                // decimal from 100 km (150000 m gives "150.0").
                val totalDist0m = TrackingController.totalDistance.coerceAtLeast(0.0)
                activity.binding.header.distanceValue.text = if (totalDist0m < 1000) String.format(
                    Locale.getDefault(),
                    "%.0f",
                    totalDist0m
                ) else {
                    val totalDistKm = totalDist0m / 1000.0
                    String.format(
                        Locale.getDefault(),
                        if (totalDistKm < 100.0) "%.2f" else "%.1f",
                        totalDistKm
                    )
                }
                // The raw totalDistance agrees with the coerced value above, since negatives stay
                // below 1000 and keep the metre unit.
                activity.binding.header.distanceUnit.text =
                    StringResources.getString(if (TrackingController.totalDistance < 1000) R.string.unit_distance_meter else R.string.unit_distance_km)

                // Update shared Distance fields displayed on Navigate screen
                activity.binding.header.ascentText.text =
                    TrackingController.formatDistance(TrackingController.ascent)
                activity.binding.header.lastFilteredText.text =
                    TrackingController.formatDistance(TrackingController.currentAltitude)
                activity.binding.header.speedText.text =
                    if (TrackingController.totalSeconds > 0 && TrackingController.totalDistance > 0) {
                        // Average speed in km/h is computed from metres and seconds: 5000 m over
                        // 1800 s gives 5000 × 3.6 / 1800 = 10.0. Zero time or distance shows "0.0"
                        // and skips the division.
                        val speedKmH = (TrackingController.totalDistance * 3.6) /
                            TrackingController.totalSeconds.toDouble()
                        String.format(Locale.getDefault(), "%.1f", speedKmH)
                    } else "0.0"
                activity.binding.header.calorieText.text =
                    String.format(Locale.getDefault(), "%.0f", TrackingController.calories)
                activity.binding.header.descentText.text =
                    TrackingController.formatDistance(TrackingController.descent)
                activity.binding.header.maxSpeedText.text =
                    String.format(Locale.getDefault(), "%.1f", TrackingController.maxSpeed)
                activity.binding.header.maxValueText.text =
                    TrackingController.formatDistance(TrackingController.maxAltitude)

                // The cast is to a non-null Boolean, so a null volumeState value throws here.
                activity.updateCountText(activity.viewModel.volumeState.value as Boolean)
                activity.updateStatusText()
            }
        }
    }
}
