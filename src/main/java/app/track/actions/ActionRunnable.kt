/*
 * Defers one of many small actions as a single Runnable: `kind` picks a branch of `run`, and
 * `target` and `arg` are cast to the types that branch expects. The code posting it must pair each
 * kind with matching objects, because a wrong pairing only shows up as a cast failure when the
 * runnable runs. The branches cover font and menu callbacks, forwarding values to listener
 * helpers, tasks queued behind a `Lock`, trail overlay updates, live tracking messages, fragment
 * UI refreshes and map camera moves. No state is kept between runs. Any kind not listed, including
 * negative ones, falls to the last branch, which reads `arg` as an `IOException`.
 */
package app.track.actions

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentActivity
import app.binding.EditUserInfoBinding
import app.binding.FeedbackBinding
import app.binding.TrailEditBinding
import app.boundary.OverlayManager
import app.boundary.TrailStore
import app.feedback.FeedbackFragment
import app.gpx.ImportSource
import app.gpx.MyLocationFragment
import app.gpx.TrailFragment
import app.map.search.ContentCallback
import app.map2.LogLevel
import com.velvefen.data.model.ListResponse
import app.model.Track
import app.model.Trail
import app.navigate.TrackingState
import app.trail.CameraCallback
import app.trail.EditUserInfoFragment
import app.trail.SearchFragment
import app.trail.TrackDetailFragment
import app.trail.TrailEditFragment
import app.trail2.TrailListFragment
import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleState
import com.mapbox.common.LifecycleUtils
import com.mapbox.common.MovementInfo
import com.mapbox.common.MovementModeObserver
import com.mapbox.common.battery.AndroidBatteryMonitor
import com.mapbox.common.movement.AndroidMovementMonitor
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.RendererSetupErrorListener
import com.mapbox.maps.renderer.egl.EGLCore
import com.velvefen.hikely.LiveTrackWatchActivity
import com.velvefen.hikely.NavigateActivity
import com.velvefen.ui.widget.TrackMapView
import app.binding.messageList
import executor.Lock
import http.HttpResponse
import app.debug.DebugSettings
import sync.TrailSync
import java.io.IOException
import java.util.HashSet
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * `target` is usually the receiver and `arg` the payload. Every branch except kind 12's `arg`
 * casts them to non-null types, so a null there throws instead of doing nothing.
 */
public class ActionRunnable(val kind: Int, val target: Any?, val arg: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // The callback gets the typeface on whichever thread runs this runnable.
            0 -> (target as ResourcesCompat.FontCallback).onFontRetrieved(arg as Typeface)
            1 -> {
                val host = target as FragmentActivity
                val listener = arg as MenuProvider
                // No lifecycle owner is passed, so the provider stays registered until it is
                // removed explicitly.
                host.addMenuProvider(listener)
            }
            // Kinds 2 to 7 only hand the pair to static helpers of the named classes, and their
            // effect lies in those helpers.
            2 -> LifecycleMonitorAndroid.b(target as Map.Entry<*, *>, arg as LifecycleState)
            3 -> LifecycleUtils.c(target as (LifecycleState) -> Unit, arg as LifecycleState)
            4 -> AndroidBatteryMonitor.a(target as BatteryMonitorObserver, arg as Expected<android.os.BatteryManager, Unit>)
            5 -> AndroidMovementMonitor.a(target as MovementModeObserver, arg as MovementInfo)
            6 -> EGLCore.a(target as HashSet<RendererError>, arg as RendererError)
            7 -> EGLCore.b(target as LinkedList<RendererSetupErrorListener>, arg as RendererSetupErrorListener)
            8 -> {
                val task = arg as Runnable
                val lock = target as Lock
                // The finally block lets the lock schedule its next task even when this one
                // throws, so the queue does not stall. The exception still propagates afterwards.
                try {
                    task.run()
                } finally {
                    lock.scheduleNext()
                }
            }
            9 -> {
                val result = target as Result<Track>
                val name = arg as String
                // The new coordinates are written into the stored trail and also into a copied
                // overlay item. Listeners hear about it only when that item is the navigation
                // trail.
                result.onSuccess { track ->
                    OverlayManager.getTrail(name)?.trail?.coordinates = track.coordinates
                    val coordinates = track.coordinates
                    val item = OverlayManager.updateItem(name) { it.withCoordinates(coordinates) }
                    if (item != null && item.isNavigationTrail) {
                        OverlayManager.onTrailUpdated?.invoke(item.trail)
                    }
                }
                // A `Result` holds either a value or an error, so only one of the two blocks does
                // any work.
                result.exceptionOrNull()?.let { error -> OverlayManager.updateItem(name) { it.withError(error) } }
            }
            10 -> Trail.renderTrackMap(target as Trail, arg as String)
            11 -> {
                val message = arg as String
                val activity = target as LiveTrackWatchActivity
                // A message that is not valid JSON is dropped by returning from `run`.
                val json = try {
                    JSONObject(message)
                } catch (e: Exception) {
                    return
                }
                // Messages carry either the short or the long key names.
                var type = json.optString("T")
                if (type.isBlank()) {
                    type = json.optString("Type")
                }
                // Stopping sets the state first, cancels both the polling job and the
                // subscription, and clears `pollJob` before the UI is redrawn.
                if (type == "stopped") {
                    activity.state = TrackingState.STOPPED
                    activity.pollJob?.cancel()
                    activity.pollJob = null
                    activity.subscription?.cancel()
                    activity.refreshUi()
                } else if (type == "s" || type == "segment") {
                    // If neither key holds an array, the message is ignored.
                    val segment = json.optJSONArray("G") ?: json.optJSONArray("Segment") ?: return
                    // The first array element is the segment sequence number, and 0 is used when
                    // it is missing.
                    val index = segment.optInt(0, 0)
                    val last = activity.lastSegmentSeq
                    // With `lastSegmentSeq` at 5, index 3 to 5 is already known and only the
                    // partial update is applied. Index 6 is appended. Index 8 triggers a reload
                    // after 5.
                    if (index <= last) {
                        activity.applyPartialUpdate(json)
                        activity.refreshUi()
                    } else if (index > 1 + last) {
                        // A segment was skipped, load again from the last known one.
                        activity.fetchSegmentsAfter(last, null)
                    } else {
                        activity.appendSegment(segment)
                        activity.applyPartialUpdate(json)
                        activity.refreshUi()
                    }
                }
            }
            12 -> {
                val activity = target as NavigateActivity
                val trail = arg as Trail?
                DebugSettings.currentTrail = trail
                activity.tracking.selectTrail(trail)
                val followButton = activity.binding.followButton
                followButton.visibility = if (activity.tracking.canFollow) View.VISIBLE else View.GONE
                // If the recording flag has no value yet, null is passed on.
                activity.showRecording(activity.tracking.isRecording.value as Boolean?)
                activity.updateTrailInfo()
                activity.updateStats()
                activity.updateButtons()
                // When the trail is cleared (null), the track is not redrawn.
                if (trail != null) {
                    activity.drawTrack(activity.tracking.points, activity.mapboxMap, false)
                }
            }
            13 -> {
                // Kind 13 handles a failed user info save. `target` carries the message text and
                // `arg` the fragment, whose saving flag and loading view are reset.
                com.bumptech.glide.d_2.H(LogLevel.Error, target as String)
                val fragment = arg as EditUserInfoFragment
                fragment.saving = false
                ((fragment.binding!! as EditUserInfoBinding).loadingLayout.rootView as LinearLayout).visibility = View.GONE
            }
            14 -> {
                val ca = arg as CameraOptions
                // A camera is passed on only when both center and zoom are set. Options with a
                // center but no zoom yield null.
                val cam2 = if (ca.getCenter() != null && ca.getZoom() != null) ca else null
                (target as (CameraOptions?) -> Unit).invoke(cam2)
            }
            15 -> {
                val content = arg as String
                val fragment = target as TrailEditFragment
                // Kind 15 runs after a remote delete. It removes the trail locally, tells sync
                // about the change, shows `content` as a success message and leaves the edit
                // screen.
                TrailStore.instance.removeTrail(fragment.trail)
                TrailSync.notifyChanged()
                com.bumptech.glide.d_2.H(LogLevel.Success, content)
                fragment.saving = false
                ((fragment.binding!! as TrailEditBinding).loadingLayout.rootView as LinearLayout).visibility = View.GONE
                fragment.finishEdit("remote")
            }
            16 -> {
                val et = target as EditText
                // Focus is requested before the keyboard is asked for. Flag 1 is
                // `InputMethodManager.SHOW_IMPLICIT`.
                et.requestFocus()
                (arg as SearchFragment).requireContext().getSystemService(InputMethodManager::class.java).showSoftInput(et, 1)
            }
            17 -> (target as TrackDetailFragment).renderChart(arg as Trail)
            18 -> {
                val fragment = target as TrackDetailFragment
                // If the fragment has no trail, the coordinates are dropped and no chart is drawn.
                fragment.trail?.coordinates = (arg as Track).coordinates
                fragment.trail?.let { fragment.renderChart(it) }
            }
            19 -> {
                val fragment = target as TrackDetailFragment
                // A null binding means the fragment's views are gone, so the view is hidden only
                // while they exist and the panel is expanded.
                if (fragment.binding != null && fragment.expanded)
                    (arg as ViewGroup).setVisibility(View.INVISIBLE)
            }
            20 -> {
                val binding = (target as FeedbackFragment).binding!! as FeedbackBinding
                // `size - 1` is the position of the last message.
                binding.messageList.scrollToPosition((arg as List<*>).size - 1)
            }
            21 -> {
                val mlf = target as MyLocationFragment
                // This is the same guard as kind 19: the view is hidden only while the binding
                // exists and the panel is hidden.
                if (mlf.binding != null && mlf.isPanelHidden) (arg as ConstraintLayout).visibility = View.INVISIBLE
            }
            22 -> {
                // The tab change is applied before page visibility is synced, so the sync sees the
                // new source.
                val source = arg as ImportSource
                (target as TrailFragment).onTabChanged(source)
                (target as TrailFragment).syncPageVisibility()
            }
            23 -> {
                val res = arg as String
                val fragment = target as TrailListFragment
                (fragment.views!!.progress as ProgressBar).visibility = View.GONE
                // A response that cannot be parsed becomes an empty list. Nothing is added, but
                // the rows are still refreshed.
                val fetched = runCatching {
                    DebugSettings.json.decodeFromString(ListResponse.serializer(Trail.serializer()), res).list
                }.getOrDefault(emptyList())
                // Append only the trails that are not listed yet.
                val trails = fragment.items
                // Keys are taken only from trails already listed. With keys {a, b} and fetched {b,
                // c}, only c is added, but two fetched trails sharing a new key would both be
                // added.
                val keys = trails.map { it.key }.toSet()
                trails.addAll(fetched.filter { it.key !in keys })
                fragment.updateRows()
            }
            24 -> {
                val sv = target as TrackMapView
                val mapboxMap = sv.mapboxMap
                // The move is skipped until the map exists and the view has a nonzero size, since
                // pixel bounds mean nothing before layout.
                if (mapboxMap != null && sv.getWidth() > 0 && sv.getHeight() > 0) {
                    val pair = arg as List<*>
                    // `arg` holds longitude first, then latitude.
                    val center = Point.fromLngLat(
                        (pair[0] as Number).toDouble(), (pair[1] as Number).toDouble())
                    val px = mapboxMap.pixelForCoordinate(center)
                    val left = 24.0
                    val right = sv.getWidth() - 24.0
                    // Each edge keeps at least 24 px, and a larger inset replaces it. For a
                    // 1080×1920 view with topInset 100 and bottomInset 10, the box is x 24..1056
                    // and y 100..1896.
                    val top = if (sv.topInset < 24.0) left else sv.topInset
                    val bottom = sv.getHeight() - if (sv.bottomInset < left) left else sv.bottomInset
                    // Move the camera only when the point is outside the padded visible area.
                    if (!(left <= px.x && px.x <= right && top <= px.y && px.y <= bottom)) {
                        val cur = mapboxMap.cameraState
                        val opts = CameraOptions.Builder()
                            .center(center).zoom(cur.zoom).bearing(cur.bearing).padding(cur.padding).pitch(cur.pitch).build()
                        mapboxMap.easeTo(opts, MapAnimationOptions.mapAnimationOptions { duration(500L) })
                    }
                }
            }
            25 -> {
                val sv = target as TrackMapView
                val mapboxMap = sv.mapboxMap
                if (mapboxMap != null) {
                    val points = sv.trackPoints
                    // Empty base options leave the track points and padding to decide the camera.
                    val initOpts = CameraOptions.Builder().build()
                    val padding = (arg as Ref.ObjectRef<*>).element as EdgeInsets
                    // The camera is computed asynchronously and applied in the callback.
                    mapboxMap.cameraForCoordinates(points, initOpts, padding, null, null) { camera ->
                        sv.mapboxMap.setCamera(camera)
                    }
                }
            }
            // Kinds 26, 27 and the last branch report failures to a `CameraCallback` as text: the
            // exception message, the HTTP status, or a fixed fallback when the message is null.
            26 -> (target as CameraCallback).invoke((arg as IllegalArgumentException).message ?: "Invalid URL")
            27 -> (target as CameraCallback).invoke("HTTP ${(arg as HttpResponse).code}")
            28 -> (target as ContentCallback).invoke(arg as String)
            else -> (target as CameraCallback).invoke((arg as IOException).message ?: "Request failed")
        }
    }
}
