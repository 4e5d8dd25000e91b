/*
 * Parses a JSON server reply for the live-track watch screen and applies it to the activity: mode
 * 0 treats it as a full session snapshot, and any other mode treats it as an incremental update. A
 * snapshot rebuilds the track points, advances the sequence counters and sets the tracking state.
 * It then chooses between the live stream and polling. The error argument is never read; an
 * unparseable body or a RetCode other than 200 counts as failure.
 */
package app.navigate

import androidx.lifecycle.lifecycleScope
import com.velvefen.hikely.LiveTrackWatchActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveTrackResponseHandler(val activity: LiveTrackWatchActivity, val mode: Int) : (Any?, Any?) -> Any? {
    override fun invoke(error: Any?, body: Any?): Any? {
        val b = activity
        when (mode) {
            // Full snapshot of the session
            0 -> {
                val json = try {
                    // A body that is not a String fails the cast and is caught here like malformed
                    // JSON, yielding null.
                    JSONObject(body as String)
                } catch (_: Exception) {
                    null
                }
                if (json != null && json.optInt("RetCode", 0) == 200) {
                    val data = json.optJSONObject("Data")
                    if (data == null) {
                        b.state = TrackingState.ERROR
                        b.refreshUi()
                    } else {
                        b.trackPoints.clear()
                        val points = data.optJSONArray("Coords")?.let { arr ->
                            (0 until arr.length()).mapNotNull { b.parsePoint(arr.optJSONArray(it)) }
                        } ?: emptyList()
                        b.trackPoints.addAll(points)
                        b.applyFullUpdate(data)
                        // Counters only move forward: with lastSegmentSeq 12 and an LS of 9 it
                        // stays 12. The short key LS wins over LastSegmentSeq when both are
                        // present.
                        b.lastSegmentSeq = maxOf(b.lastSegmentSeq, data.optInt("LS", data.optInt("LastSegmentSeq", 0)))
                        b.lastPointSeq = maxOf(b.lastPointSeq, data.optInt("LP", data.optInt("LastPointSeq", 0)))
                        val isstop = data.optString("Status", "active") == "stopped"
                        b.state = if (isstop) TrackingState.STOPPED else TrackingState.ACTIVE
                        b.refreshUi()
                        if (b.state == TrackingState.ACTIVE) {
                            // Prefer the live stream; fall back to polling when no stream URL is given
                            b.streamUrl = data.optString("WsUrl").takeIf { !it.isBlank() }
                            if (b.streamUrl != null) {
                                b.pollJob?.cancel()
                                b.pollJob = null
                                b.subscribeToStream(b.streamUrl!!)
                            } else if (b.pollJob == null) {
                                b.pollJob = b.lifecycleScope.launch {
                                    LiveTrackPollCoroutine(b).run(this)
                                }
                            }
                        }
                    }
                } else {
                    b.state = TrackingState.ERROR
                    b.refreshUi()
                }
            }
            // Incremental update
            else -> {
                val json = try {
                    JSONObject(body as String)
                } catch (_: Exception) {
                    null
                }
                // Failed incremental replies are dropped without touching state, unlike snapshots,
                // which switch to ERROR.
                if (json != null && json.optInt("RetCode", 0) == 200) {
                    val data = json.optJSONObject("Data")
                    b.handleUpdate(data)
                }
            }
        }
        return Unit
    }
}
