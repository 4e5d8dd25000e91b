/*
 * Handles every button on the navigate screen through one listener, choosing behaviour by an
 * action code given at construction. Most codes log a navigation step with the current tracking
 * status text, then change activity views or shared TrackingController state. Codes 17, 12 and 11
 * form a milestone flow: 17 stores the camera centre in lastPosition and shows a hint, 12 turns
 * that position into a milestone, and 11 dismisses the hint. Any code not matched explicitly opens
 * the overlay track list.
 */
package app.navigate

import android.content.Intent
import android.location.Location
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import app.trail.AutoSaveManager
import app.boundary.TrackingController
import com.mapbox.maps.plugin.animation.MapAnimationOptions.Companion.mapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.bumptech.glide.d_2
import com.mapbox.geojson.Point
import com.mapbox.maps.dsl.cameraOptions
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R
import geo.closestPointOnRoute
import app.location2.LocationHelper
import app.map2.LogLevel
import app.model.GeoPoint
import app.model.Milestone
import app.model.Trail
import app.boundary.EventTracker
import app.boundary.TrailStore
import app.trail2.GpsDetailsSheet
import app.trail2.LiveTrackSheet
import app.trail2.OverlayTrackListSheet
import app.res.StringResources
import java.util.Date

class NavigateClickListener(
    val activity: NavigateActivity,
    val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {

            // Show milestone edit hint
            17 -> {
                activity.apply {
                    // The hint only appears when a trail is loaded.
                    if (TrackingController.hasTrail) {
                        EventTracker.trackNavigationStep(TrackingController.getStatusText(), "Milestone", "ShowView")
                        (binding.mapControls.root as CardView).isVisible = false

                        // isShowingHint stops repeated taps from overwriting lastPosition while a
                        // hint is already on screen.
                        if (!isShowingHint) {
                            isShowingHint = true
                            lastPosition = GeoPoint(
                                latitude = mapboxMap.cameraState.center.latitude(),
                                longitude = mapboxMap.cameraState.center.longitude(),
                            )
                            showHint()
                        }
                    }
                }
            }

            // Toggle North/upright map orientation
            16 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "NavView", "NorthMode")
                    // Flips the mode, swaps the button icon to match it, and then eases the camera
                    // bearing over 500 ms.
                    useInitialCamera = !useInitialCamera
                    if (useInitialCamera) {
                        binding.fabTint.setImageResource(R.drawable.ic_directions_off_24px)
                    } else {
                        binding.fabTint.setImageResource(R.drawable.ic_directions_24px)
                    }

                    mapboxMap.easeTo(
                        cameraOptions {
                            bearing(accuracyLimit)
                        },
                        mapAnimationOptions { duration(500L) },
                    )
                }
            }

            // Hide map options card
            15 -> {
                (activity.binding.mapControls.root as CardView).isVisible = false
            }

            // Toggle map options card
            14 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "MapOption", "ShowView")
                    dismissHint()
                    // Flips the card's current visibility, after any milestone hint is dismissed.
                    binding.mapControls.root.apply { (this as CardView).isVisible = !isVisible }
                }
            }


            // Expand Milestone details panel
            13 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "TopPanel", "ExpandMilestone")
                    // Flips the flag, then rebuilds the list so it reflects the new state.
                    showMilestoneDetails = !showMilestoneDetails
                    updateMilestoneList()
                }
            }

            // Add the hinted position as milestone
            12 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "Milestone", "AddMilestone")
                    if (lastPosition != null) {
                        // The nearest route point only counts if it lies under 100 away: a point
                        // at 40 is kept, one at exactly 100 is dropped. An empty track gives no
                        // candidate at all.
                        val idx = if (TrackingController.trackPoints.isNotEmpty())
                            Trail.closestPointOnRoute(
                                TrackingController.trackPoints,
                                lastPosition!!,
                                null,
                                null,
                            )?.takeIf { !(it.distance >= 100.0) }
                        else null
                        // One message covers both failures: no usable route point, or a milestone
                        // that already has this index.
                        if (idx == null || TrackingController.routeState.value.any { it.id == idx.index }) {
                            d_2.J(LogLevel.Info, StringResources.getString(R.string.already_set_as_a_milestone))
                        } else {
                            // The new milestone is appended and the list is re-sorted by route
                            // index, so milestones stay in route order. Its id is the route point
                            // index.
                            TrackingController.routeState.value =
                                (TrackingController.routeState.value + Milestone(idx.index, idx.location, isEnd = false))
                                    .sortedBy { it.id }
                            TrackingController.updateRouteState()
                        }
                    } else {
                        // With no stored position there is nothing to place.
                        d_2.J(LogLevel.Info, StringResources.getString(R.string.already_set_as_a_milestone))
                    }
                    // The hint is dismissed whether or not a milestone was added.
                    dismissHint()
                }
            }

            // Hide milestone edit hint
            11 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "Milestone", "CancelMilestone")
                    dismissHint()
                }
            }

            // Show the top info panel
            10 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "TopPanel", "Show")
                    binding.iconEnd.isVisible = false
                    binding.bottomCard.isVisible = true
                }
            }

            // Toggle debug content
            9 -> {
                activity.apply {
                    binding.debugContent.isVisible = !binding.debugContent.isVisible
                }
            }

            // Show broadcast view
            8 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "Broadcast", "ShowView")
                    showBottomSheet()
                }
            }

            // Show broadcast view
            7 -> {
                // Same behaviour as action 8.
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "Broadcast", "ShowView")
                    showBottomSheet()
                }
            }

            // Minimize to the main activity
            6 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "StatPanel", "MinimizeToMain")
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }

            // Show GPS Details
            5 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "StatPanel", "ShowGpsDetails")
                    // Render the GPS details sheet
                    if (supportFragmentManager.findFragmentByTag("NavigateGpsDetailsSheet") == null) {
                        GpsDetailsSheet().show(supportFragmentManager, "NavigateGpsDetailsSheet")
                    }
                }
            }

            // Show Live Track Sheet
            4 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "StatPanel", "ShowLiveShare")
                    if (supportFragmentManager.findFragmentByTag("NavigateLiveTrackSheet") == null) {
                        LiveTrackSheet().show(supportFragmentManager, "NavigateLiveTrackSheet")
                    }
                }
            }

            // Toggle pause and resume of tracking
            3 -> {
                activity.apply {
                    // Toggles the paused flag and reads back its new value, so true here means
                    // tracking has just been paused.
                    val paused = TrackingController.pausedState.apply {
                        value = !value
                    }.value
                    if (paused) {
                        EventTracker.trackNavigationStep("Paused", "NavView", "Pause")
                        TrackingController.startTime?.also {
                            // The running total is the seconds banked before this stretch plus the
                            // whole seconds since startTime. For example, 120 banked plus 90 500
                            // ms elapsed gives 120 + 90 = 210. With no startTime the total is left
                            // as it was.
                            TrackingController.totalSeconds =
                                TrackingController.pausedSeconds + ((System.currentTimeMillis() - it.time) / 1000f).toInt()
                            TrackingController.totalSecondsState.value = TrackingController.totalSeconds
                        }
                        // Banked seconds are reset here and restored from totalSeconds on resume.
                        TrackingController.pausedSeconds = 0
                        // Location updates are stopped only if they were running, and the flag is
                        // cleared so resume can start them again.
                        if (TrackingController.locationStarted) {
                            TrackingController.locationStarted = false
                            LocationHelper.stopContinuousLocation()
                        }
                        // Stop auto-save
                        AutoSaveManager.instance.stopAutoSave()
                        // Save the unfinished trail
                        TrailStore.instance.saveUnfinishedTrail(TrackingController.trailRecord)
                        // Show notification
                        TrackingController.showTrackingNotification(StringResources.getString(R.string.trail_tracking_paused))
                    } else {
                        // Resuming starts a new stretch from now with the total so far banked, so
                        // the next pause adds only the time since this resume.
                        TrackingController.startTime = Date()
                        TrackingController.pausedSeconds = TrackingController.totalSeconds
                        EventTracker.trackNavigationStep("Tracking", "NavView", "Resume")
                        TrackingController.startLocationUpdates()
                        // Start auto-save
                        AutoSaveManager.instance.startAutoSave()
                        // Update notification
                        TrackingController.showTrackingNotification(StringResources.getString(R.string.trail_tracking_in_progress))
                    }
                }
            }

            // Center back to the current location
            1 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "NavView", "ReCenter")
                    // Marks the button hidden and re-lays it out for the current sheet height
                    // before the camera moves.
                    recenterHidden = true
                    updateRecenterButton(getSheetHeight())
                    // The ready state is cast to a nullable Location, and the camera only moves
                    // when one is present. It centres there at zoom 17 over 500 ms.
                    val centerLocation = viewModel.readyState.value as Location?
                    if (centerLocation != null) {
                        mapboxMap.easeTo(
                            cameraOptions {
                                center(Point.fromLngLat(centerLocation.longitude, centerLocation.latitude))
                                zoom(17.0)
                            },
                            mapAnimationOptions { duration(500L) },
                        )
                    }
                }
            }

            // Close the top info panel
            0 -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "TopPanel", "Close")
                    binding.iconEnd.isVisible = true
                    binding.bottomCard.isVisible = false
                }
            }

            // Cycle the bottom sheet size
            2 -> {
                activity.apply {
                    // Cycles MEDIUM to LARGE to SMALL and back to MEDIUM.
                    val toSize = when (sheetSize) {
                        MapSizeMode.MEDIUM -> MapSizeMode.LARGE
                        MapSizeMode.LARGE -> MapSizeMode.SMALL
                        MapSizeMode.SMALL -> MapSizeMode.MEDIUM
                    }
                    logPanelLevel(toSize)
                    // The new size is logged before the animated resize starts.
                    setSheetSize(toSize, animate = true)
                }
            }

            // Show overlay track list
            else -> {
                activity.apply {
                    EventTracker.trackNavigationStep(TrackingController.getStatusText(), "Overlay", "ShowView")
                    dismissHint()
                    (binding.mapControls.root as CardView).isVisible = false
                    OverlayTrackListSheet().show(supportFragmentManager, "overlay_track_list")
                }
            }
        }
    }
}
