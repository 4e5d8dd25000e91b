/*
 * Each extension forwards to one member and reads it again at every call. Nothing is cached, and
 * values come back as the controller, binding or sheet holds them.
 */
package app.track.actions

import app.binding.MapScreenBinding
import app.boundary.TrackingController
import app.model.GeoPoint
import app.model.Trail
import app.trail2.TrailListFragment
import app.views.ViewGroupBinding
import kotlinx.coroutines.flow.StateFlow

// The names ActionRunnable reads the tracking state, the navigation screen's views and the trail
// list sheet by.

/** Opens [trail] for navigation; null closes the current one. */
internal fun TrackingController.selectTrail(trail: Trail?) = openTrail(trail)

/** Whether a trail with points is loaded to follow. */
internal val TrackingController.canFollow: Boolean get() = hasTrail

/**
 * The flow itself is returned, so callers can collect changes or read the current value.
 */
internal val TrackingController.isRecording: StateFlow<Boolean> get() = recordingFlow

internal val TrackingController.points: List<GeoPoint> get() = trackPoints

/** The panel that shows while a trail is followed. */
internal val MapScreenBinding.followButton get() = footerLayout

/**
 * Nullable, so callers must handle a sheet that has no views.
 */
internal val TrailListFragment.views: ViewGroupBinding? get() = binding

/** The sheet's loading indicator (the binding's third view). */
internal val ViewGroupBinding.progress get() = third

internal val TrailListFragment.items get() = allTrails
