/*
 * Every call works on this one object's shared state: the published LiveTrackState, the queue of
 * unsent points, the in-flight flag and the sequence counters. startLiveTrack opens a session and
 * adopts it only if the state still reads as starting when the reply arrives. onTrackPoint queues
 * points and calls upload, which keeps at most one batch out. resendPoints puts a refused batch
 * back in front, and stopLiveTrack resets the state before telling the backend.
 */
package app.boundary

import app.location2.NetworkTasks
import app.model.GeoPoint
import app.request.ApiRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shares the track being recorded as a live track: a session is opened at the backend
 * (ApiRequests.liveTrackUrl, action "start"), each smoothed point is queued and the queue goes out
 * in numbered batches ("upload"; UploadResponseHandler and MultiActionHandler(0) take the replies),
 * and "stop" ends the session. [state] tells the screens how the share stands.
 */
object ActivityTracker {
    /**
     * One flow sits behind all three names, so a change here reaches the sheet and the navigate
     * screen alike.
     */
    @JvmField
    val state = MutableStateFlow(LiveTrackState())

    /** [state] as the live-track sheet reads it. */
    val liveStateHolder: StateFlow<LiveTrackState> = state

    /** [state] as the navigate screen reads it. */
    @JvmField
    val liveState: StateFlow<LiveTrackState> = state

    /** Points not yet accepted by the backend, oldest first. */
    val points = ArrayList<GeoPoint>()
    /**
     * Set once a batch is posted; upload sends nothing while it holds, and stopLiveTrack and a 404
     * reply clear it.
     */
    var requestPending = false
    /**
     * Sequence numbers sent with the next batch; all four counters go back to 1 when a session
     * opens.
     */
    @JvmField
    var nextSegmentSeq = 1
    @JvmField
    var nextPointSeq = 1
    var expectedSegmentSeq = 1
    var expectedPointSeq = 1

    /** Set when the backend no longer knows the session (the share was deleted on the web). */
    var isWebExpire = false

    /**
     * Latest totals from onTrackPoint, sent with every batch.
     */
    private var distance = 0.0
    private var ascent = 0.0
    private var seconds = 0.0

    private fun request(action: String, params: Map<String, Any?>) =
        ApiRequest().also { it.url = ApiRequests.liveTrackUrl; it.action = action; it.params = params }

    fun startLiveTrack(name: String) {
        if (state.value.isActive || state.value.isStarting) return
        isWebExpire = false
        state.value = LiveTrackState(isStarting = true)
        val params = mapOf("UserId" to CallbackExecutor.getUserId(), "Name" to name)
        NetworkTasks.postForm(request("start", params), { state.value = LiveTrackState(uploadStatus = UploadStatus.FAILED) }) { _, body ->
            val data = runCatching { JSONObject(body as String) }.getOrNull()?.takeIf { it.optInt("RetCode") == 200 }?.optJSONObject("Data")
            // data is non-null only when the body parses as JSON, RetCode is 200 and a Data object
            // is present; anything else is a failed start.
            if (data == null) {
                state.value = LiveTrackState(uploadStatus = UploadStatus.FAILED)
            } else if (!state.value.isStarting) {
                // The share was stopped while the start was pending, so the session just opened is
                // closed at once instead of being adopted.
                NetworkTasks.postForm(request("stop", mapOf("SessionId" to data.optString("SessionId"))), {}) { _, _ -> }
            } else {
                // A new session starts with an empty queue and every counter at 1, whatever the
                // last share left.
                points.clear()
                nextSegmentSeq = 1
                nextPointSeq = 1
                expectedSegmentSeq = 1
                expectedPointSeq = 1
                state.value = LiveTrackState(isActive = true, sessionId = data.optString("SessionId"), shareUrl = data.optString("ShareUrl"))
            }
        }
    }

    @JvmStatic
    fun stopLiveTrack() {
        val sessionId = state.value.sessionId
        state.value = LiveTrackState()
        points.clear()
        // Cleared so the next share's first point can go out at once.
        requestPending = false
        if (sessionId != null) NetworkTasks.postForm(request("stop", mapOf("SessionId" to sessionId)), {}) { _, _ -> }
    }

    /** A recorded point: queued while a share runs, and the queue is sent unless a batch is out. */
    fun onTrackPoint(point: GeoPoint, distance: Double, ascent: Double, seconds: Double) {
        if (!state.value.isActive) return
        this.distance = distance
        this.ascent = ascent
        this.seconds = seconds
        points.add(point)
        state.value = state.value.copy(pendingCount = points.size, uploadStatus = UploadStatus.WAITING)
        upload()
    }

    /** A batch the backend did not take goes back to the front of the queue. */
    fun resendPoints(batch: List<GeoPoint>) {
        // Inserting at 0 keeps the order: a batch [A, B] with [C] queued since gives [A, B, C].
        points.addAll(0, batch)
        val s = state.value
        state.value = s.copy(pendingCount = points.size, uploadStatus = UploadStatus.FAILED, consecutiveFailCount = s.consecutiveFailCount + 1)
    }

    private fun upload() {
        val sessionId = state.value.sessionId ?: return
        // Without a session there is no share; while a batch is out, new points just wait in the
        // queue.
        if (requestPending || points.isEmpty()) return
        requestPending = true
        // The queue is copied and emptied, so points recorded during the request form the next
        // batch and this one can be handed back if refused.
        val batch = ArrayList(points)
        points.clear()
        // Captured before posting, so the reply handler gets the numbers this batch was sent with.
        val segmentSeq = nextSegmentSeq
        val pointSeq = nextPointSeq
        // Each point becomes [latitude, longitude, altitude, timestamp]; two points give two such
        // arrays inside one.
        val list = JSONArray(batch.map { JSONArray(listOf(it.latitude, it.longitude, it.altitude, it.timestamp)) })
        val params = mapOf(
            "SessionId" to sessionId, "SegmentSeq" to segmentSeq, "PointSeq" to pointSeq, "Points" to list,
            "Distance" to distance, "Ascent" to ascent, "Seconds" to seconds,
        )
        state.value = state.value.copy(uploadStatus = UploadStatus.UPLOADING)
        // RetCode 404 is checked before UploadResponseHandler sees the reply; a body that is not
        // JSON counts as not 404 and goes to the handler.
        NetworkTasks.postForm(request("upload", params), MultiActionHandler(0, sessionId, batch)) { encrypted, body ->
            if (runCatching { JSONObject(body as String).optInt("RetCode") }.getOrNull() == 404) {
                // The share ends here, and the sheet tells why
                isWebExpire = true
                points.clear()
                requestPending = false
                state.value = LiveTrackState(uploadStatus = UploadStatus.FAILED)
            } else {
                UploadResponseHandler(sessionId, segmentSeq, pointSeq, batch).invoke(encrypted as String, body as String)
            }
        }
    }
}
