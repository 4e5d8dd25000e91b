/*
 * Handles the route-planning screen's button clicks, with the integer action code choosing the
 * branch. Undo, redo, return-to-start and reverse all follow the same steps: read
 * viewModel.currentState(), build a copied state with routeRevision bumped, pass it through
 * updateFlags, set it on uiState, then call onRouteChanged. These edits share viewModel.redoStack.
 * Undo pushes onto it, redo pops from it, and return-to-start, reverse and close clear it. The
 * remaining codes fit the camera, switch the map style, open an activity-type sheet, hand the
 * built trail to navigation or the route editor, or zoom.
 */
package app.trail

import android.view.View
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import androidx.core.os.bundleOf
import com.bumptech.glide.e_2
import app.boundary.CallbackExecutor
import app.callbacks.ActionCallback
import app.res.StringResources
import app.trail2.ActionHolder
import app.trail2.ButtonStyle
import app.trail2.MessageDialogFragment
import app.cronet.ipc.ListUtils

/**
 * The action is fixed at construction, and onClick switches on it each time; any code outside 0–11
 * falls through to host.handleDefaultClick().
 */
class ActionClickListener(
    val host: RoutePlanFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val host = host
        when (action) {
            // Only flips isSnappingEnabled; neither routeRevision nor onRouteChanged is touched,
            // since the route itself is unchanged.
            0 -> {
                val viewModel = host.viewModel
                val state = viewModel.currentState()
                viewModel.uiState.setValue(viewModel.updateFlags(state.copy(isSnappingEnabled = !state.isSnappingEnabled)))
            }
            1 -> {
                // Undo: drop the last leg and keep it on the redo stack
                val viewModel = host.viewModel
                val state = viewModel.currentState()
                if (state.canUndo) {
                    val actionBus = viewModel.uiState
                    val undoStack = viewModel.redoStack
                    val state2 = state
                    // On a closed route the last segment is the closing leg, which has no waypoint
                    // of its own. Only that segment is popped, the entry is marked closesLoop, and
                    // the waypoints stay as they are.
                    if (state2.isClosed) {
                        val currentSegments = state2.segments
                        undoStack.add(HistoryEntry(null, currentSegments.lastOrNull(), true))
                        val newState = state2.copy(
                            segments = currentSegments.dropLast(1),
                            isClosed = false,
                            routeRevision = state2.routeRevision + 1
                        )
                        actionBus.setValue(viewModel.updateFlags(newState))
                        viewModel.onRouteChanged()
                    } else {
                        // The entry records both the last waypoint and the last segment, and
                        // either may be null. With one waypoint and no segments, the entry is
                        // (waypoint, null, false), and redo then re-adds only the waypoint.
                        val currentWaypoints = state2.waypoints
                        val currentSegments = state2.segments
                        undoStack.add(HistoryEntry(currentWaypoints.lastOrNull(), currentSegments.lastOrNull(), false))
                        val newState2 = state2.copy(
                            waypoints = currentWaypoints.dropLast(1),
                            segments = currentSegments.dropLast(1),
                            routeRevision = state2.routeRevision + 1
                        )
                        actionBus.setValue(viewModel.updateFlags(newState2))
                        viewModel.onRouteChanged()
                    }
                }
            }
            2 -> {
                // Redo: restore the most recently undone leg
                val viewModel = host.viewModel
                val state3 = viewModel.currentState()
                if (state3.canRedo) {
                    // The stack is LIFO, so this returns the most recently undone leg. The null
                    // check makes an empty stack a no-op even when canRedo is set.
                    val redoState = viewModel.redoStack.removeLastOrNull()
                    if (redoState != null) {
                        val nextSeg = redoState.segment
                        val newSegments3 = if (nextSeg != null) state3.segments + nextSeg else state3.segments
                        // A closesLoop entry restores only its segment and sets isClosed again.
                        // Any other entry appends its waypoint and segment, each only when
                        // non-null.
                        val newPathState = if (redoState.closesLoop) {
                            state3.copy(
                                segments = newSegments3,
                                isClosed = true,
                                routeRevision = state3.routeRevision + 1
                            )
                        } else {
                            val nextWp = redoState.waypoint
                            val newWaypoints3 = if (nextWp != null) state3.waypoints + nextWp else state3.waypoints
                            state3.copy(
                                waypoints = newWaypoints3,
                                segments = newSegments3,
                                routeRevision = state3.routeRevision + 1
                            )
                        }
                        viewModel.uiState.setValue(viewModel.updateFlags(newPathState))
                        viewModel.onRouteChanged()
                    }
                }
            }
            3 -> {
                // Append a leg from the last waypoint back to the first one
                val viewModel = host.viewModel
                val state4 = viewModel.currentState()
                if (state4.canReturnToStart) {
                    val waypoints = state4.waypoints
                    val startWaypoint = waypoints.first()
                    // Without track points, the new leg is a straight two-point line from the last
                    // waypoint back to the first. Otherwise it is the whole track reversed: track
                    // A,B,C gives the leg C,B,A, which retraces the path. The leg's distance is
                    // state4.totalDistance.
                    val origSegments = state4.trackPoints()
                    val newSegmentPoints = if (origSegments.isEmpty()) {
                        listOf(waypoints.last().point, startWaypoint.point)
                    } else {
                        origSegments.reversed()
                    }
                    val newSegment = RouteSegment(newSegmentPoints, state4.totalDistance)
                    // A new edit makes the undone legs unreachable, so the redo history is dropped
                    // before the state changes.
                    viewModel.redoStack.clear()
                    // The start is appended as a new Waypoint at the same point, so waypoints and
                    // segments grow together.
                    val baseState = state4.copy(
                        waypoints = waypoints + Waypoint(startWaypoint.point),
                        segments = state4.segments + newSegment,
                        routeRevision = state4.routeRevision + 1
                    )
                    viewModel.uiState.setValue(viewModel.updateFlags(baseState))
                    viewModel.onRouteChanged()
                }
            }
            4 -> {
                // Reverse the route; a closing leg of a loop stays the last leg
                val viewModel = host.viewModel
                val state5 = viewModel.currentState()
                if (state5.canReverse) {
                    viewModel.redoStack.clear()
                    val segments5 = state5.segments
                    // The closing leg keeps its place. Segments S1 A→B, S2 B→C and closing S3 C→A
                    // become S2' C→B, S1' B→A, then S3' A→C, matching the reversed waypoints
                    // C,B,A.
                    val newSegments5 = if (state5.isClosed && segments5.size >= 2) {
                        val lastSeg = segments5.last()
                        segments5.dropLast(1).reversed().map { RouteSegment(it.points.reversed(), it.distance) } +
                            RouteSegment(lastSeg.points.reversed(), lastSeg.distance)
                    } else {
                        // On an open route, both the segment order and each segment's points are
                        // reversed, and each distance is kept.
                        segments5.reversed().map { RouteSegment(it.points.reversed(), it.distance) }
                    }
                    val newState3 = state5.copy(
                        waypoints = state5.waypoints.reversed(),
                        segments = newSegments5,
                        routeRevision = state5.routeRevision + 1
                    )
                    viewModel.uiState.setValue(viewModel.updateFlags(newState3))
                    viewModel.onRouteChanged()
                }
            }
            5 -> {
                val viewModel = host.viewModel
                val closeState = viewModel.currentState()
                // Sets isClosed and asks appendSegment for a leg from the last waypoint to the
                // first, with SegmentAppendAction(viewModel, 0) as the completion. Unlike the
                // other edits, this branch neither bumps routeRevision nor calls onRouteChanged
                // itself.
                if (closeState.canClose) {
                    val firstWaypoint = closeState.waypoints.first().point
                    val lastWaypoint = closeState.waypoints.last().point
                    viewModel.redoStack.clear()
                    val closedState = closeState.copy(isClosed = true)
                    viewModel.uiState.setValue(viewModel.updateFlags(closedState))
                    viewModel.appendSegment(lastWaypoint, firstWaypoint, SegmentAppendAction(viewModel, 0))
                }
            }
            6 -> {
                // Fit the camera to the waypoints and the route path
                val hostData = host.routeData
                val waypoints = hostData.waypoints
                // With no waypoints there is nothing to frame and the camera is left alone.
                // Otherwise the waypoint points come first, followed by any route path points.
                val cameraPoints: List<Point> = if (waypoints.isEmpty()) {
                    emptyList()
                } else {
                    val pathPoints = hostData.routePoints()
                    if (pathPoints.isEmpty()) {
                        waypoints.map { it.point }
                    } else {
                        waypoints.map { it.point } + pathPoints
                    }
                }
                if (!cameraPoints.isEmpty()) {
                    // binding!! throws if the fragment's view is gone when the click arrives.
                    val map = host.binding!!.mapView.getMapboxMap()
                    val cameraOptions = CameraOptions.Builder().build()
                    // EdgeInsets takes top, left, bottom, right. The bottom argument is the
                    // largest, so the framed points sit higher on screen. The computed camera goes
                    // to TrailInfoBinder(host, 0).
                    map.cameraForCoordinates(
                        cameraPoints, cameraOptions,
                        EdgeInsets(e_2.l(50), e_2.l(30),
                            e_2.l(300), e_2.l(30)
                        ),
                        null, null,
                        TrailInfoBinder(host, 0)::invoke
                    )
                }
            }
            7 -> {
                // Toggles autoFollow. When it becomes true, the outdoors style and the first icon
                // are chosen; when it becomes false, the satellite-streets style and the other
                // icon.
                val isFollowing = host.autoFollow
                host.autoFollow = !isFollowing
                val styleUrl = if (!isFollowing) "mapbox://styles/mapbox/outdoors-v12" else "mapbox://styles/mapbox/satellite-streets-v12"
                val btnIcon = if (host.autoFollow) 2131165491 else 2131165473
                host.binding!!.styleButton.setImageResource(btnIcon)
                // Loading a style replaces the map's layers, so StyleLoadedListener mode 1 sets
                // them up again, re-renders the route and refreshes the map.
                host.binding!!.mapView.getMapboxMap().loadStyle(styleUrl, StyleLoadedListener(host, 1))
            }
            8 -> {
                val actions = ArrayList<ActionHolder>()
                val title = StringResources.getString(2131755040)
                for (type in StringResources.activityTypes()) {
                    // The activity type already chosen is shown as SECONDARY and every other type
                    // as PRIMARY. Each button carries an ActionCallback(13, host, type) for the
                    // selection.
                    val style = if (type == host.routeData.activityType) ButtonStyle.SECONDARY else ButtonStyle.PRIMARY
                    actions.add(ActionHolder(type.title, style, ActionCallback(13, host, type)))
                }
                val dialog = MessageDialogFragment()
                // The sheet has a title and an empty message, can be cancelled and has a close
                // button. It is shown under the tag "CommonActionSheet".
                dialog.arguments = bundleOf("title" to title, "message" to "")
                dialog.items = actions.toList()
                dialog.cancelable = true
                dialog.showCloseButton = true
                dialog.show(host.parentFragmentManager, "CommonActionSheet")
            }
            9 -> {
                // Runs only when canSave is set. The built trail is wrapped in c0.OpenNavigation
                // and handed to CallbackExecutor.ensureLogin with the activity.
                if (host.routeData.canSave) {
                    val activity = host.requireActivity()
                    val viewModel = host.viewModel
                    val trail = viewModel.buildTrail()
                    CallbackExecutor.ensureLogin(activity, c0.OpenNavigation(activity, trail, null, null))
                }
            }
            10 -> {
                if (host.routeData.canSave) {
                    val activity = host.requireActivity()
                    val viewModel = host.viewModel
                    // Opens the route editor with the trail built from the current plan, passing
                    // "RoutePlan" as the source tag.
                    ListUtils.openRouteEditor(activity, viewModel.buildTrail(), "RoutePlan")
                }
            }
            11 -> {
                // Zooms to level 16.0, with the second argument set to true.
                host.zoomTo(16.0, true)
            }
            else -> {
                host.handleDefaultClick()
            }
        }
    }
}
