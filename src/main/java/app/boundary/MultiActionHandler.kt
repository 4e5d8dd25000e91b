/*
 * Dispatches on kind to unrelated one-argument callbacks: resending live-track points, clearing a
 * watch activity's pending flag, posting camera moves, passing results to fragments, and
 * decrypting a text response. target and callback are typed Any? and cast per branch. The creator
 * must therefore pair each kind with matching object types, or the call throws ClassCastException.
 * Several branches hop to the main thread through a view post, runOnUiThread or mainHandler before
 * UI work.
 */
package app.boundary

import app.binding.MapBinding
import app.feedback.FeedbackViewModel
import app.gpx.RemoteTrailRequest
import app.gpx.TrailFragment
import app.io.DispatchingAction
import app.location2.CipherHelper
import app.location2.DecodeErrorTask
import app.location2.NetworkTasks
import app.location2.PairCallbackTask
import app.location2.TextResponse
import app.model.Point
import app.model.Trail
import app.model.User
import app.trail.FailureCallback
import app.trail.Hiking3DFragment
import app.trail.TrailEditFragment
import app.trail.MapFragment
import app.update.MapViewUiTask
import com.mapbox.maps.CameraOptions
import com.velvefen.hikely.LiveTrackWatchActivity

class MultiActionHandler(
    private val kind: Int,
    private val target: Any?,
    private val callback: Any?
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val s = ActivityTracker.state
                // A stale reply is ignored. Points are resent only while tracking is active and
                // target still equals the current session id.
                if (s.value.isActive && s.value.sessionId == target) {
                    // The request this reply answered is over, so the pending flag is cleared
                    // before the points in callback are sent again.
                    ActivityTracker.requestPending = false
                    ActivityTracker.resendPoints(callback as List<Point>)
                }
            }
            // Clears the activity's pending flag, then runs the follow-up action only if one was
            // given.
            1 -> {
                (target as LiveTrackWatchActivity).requestPending = false
                (callback as DispatchingAction?)?.invoke()
            }
            2 -> {
                val options = p1 as CameraOptions
                val holder = (this.target as MapFragment).binding
                // binding is null once the fragment's view is gone, and the camera change is then
                // dropped.
                if (holder != null) {
                    val binding = holder as MapBinding
                    val onCamera = callback as (CameraOptions) -> Unit
                    // Posting to the root view runs onCamera on that view's UI thread.
                    binding.root.post { onCamera(options) }
                }
            }
            3 -> {
                val fragment = target as Hiking3DFragment
                // A detached fragment has no activity, so the result is silently dropped.
                fragment.activity?.runOnUiThread(
                    MapViewUiTask(
                        fragment,
                        p1 as Result<*>,
                        callback as Trail,
                        6
                    )
                )
            }
            4 -> {
                val user = callback as User
                val id = user.id
                val openId = user.openId
                val fragment = target as TrailEditFragment
                // Re-fetches the trail being edited by its hash, using the user in callback for id
                // and openId and p1 as the last string argument.
                fragment.fetchTrailByHash(
                    0, id, openId, fragment.currentTrail.hash, p1 as String
                )
            }
            // postValue may be called off the main thread. The sending flag is reset before p1 is
            // reported as the failure message.
            5 -> {
                (target as FeedbackViewModel).sending.postValue(false)
                (callback as FailureCallback).invoke(p1 as String)
            }
            6 -> {
                (target as TrailFragment).handleLoadResult(callback as RemoteTrailRequest, p1 as String)
            }
            else -> {
                val resp = p1 as TextResponse
                val decoded = resp.body
                val raw = CipherHelper.decryptWithDefaultKey(decoded)
                // An empty decrypt result counts as failure and goes to target's error callback.
                // Otherwise callback gets both the body and the decrypted text. Either task runs
                // on the main handler.
                if (raw.isEmpty()) {
                    NetworkTasks.mainHandler.post(DecodeErrorTask(target as (String) -> Unit, decoded, 2))
                } else NetworkTasks.mainHandler.post(
                    PairCallbackTask(callback as (String, String) -> Unit, decoded, raw, 0)
                )
            }
        }
    }

}
