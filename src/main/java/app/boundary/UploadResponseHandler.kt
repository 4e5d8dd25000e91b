/*
 * Handles the server reply to one live-track point-batch upload and moves the upload cursor in
 * ActivityTracker. On RetCode 200 it advances the next segment and point sequence numbers, never
 * below what this batch implies, and records success in the shared state. On any other outcome it
 * adopts the server's expected sequence numbers, if given, and resends the same points. Replies
 * for an ended or different session are ignored.
 */
package app.boundary

import app.model.Point
import org.json.JSONObject

class UploadResponseHandler(
    private val sessionId: String,
    private val baseSegmentSeq: Int,
    private val pointOffset: Int,
    private val points: List<Point>
) : (String, String) -> Unit {

    override fun invoke(encryptStr: String, response: String) {
        // This early return also leaves requestPending untouched, because it belongs to a newer
        // session.
        if (!ActivityTracker.state.value.isActive || ActivityTracker.state.value.sessionId != sessionId) return
        ActivityTracker.requestPending = false

        // Unparseable text gives a null json and takes the failure path.
        val json = try { JSONObject(response) } catch (e: Exception) { null }
        val s = ActivityTracker.state
        if (json != null && json.optInt("RetCode") == 200) {
            val d = json.optJSONObject("Data")
            // The short key V is tried first, then ViewerCount, then the current count.
            val viewer = d?.optInt("V", d.optInt("ViewerCount", s.value.viewerCount)) ?: s.value.viewerCount
            // Takes the larger of baseSegmentSeq+1 and the server's NS or NextSegmentSeq. For
            // example, base 4 with NS 3 gives 5, and with NS 7 gives 7.
            ActivityTracker.nextSegmentSeq = maxOf(baseSegmentSeq + 1, d?.optInt("NS", d.optInt("NextSegmentSeq", baseSegmentSeq + 1)) ?: (baseSegmentSeq + 1))
            // Points follow the same rule: offset 10 with 5 points gives at least 15, even if NP
            // says 12.
            ActivityTracker.nextPointSeq = maxOf(pointOffset + points.size, d?.optInt("NP", d.optInt("NextPointSeq", pointOffset + points.size)) ?: (pointOffset + points.size))
            ActivityTracker.expectedSegmentSeq = ActivityTracker.nextSegmentSeq
            ActivityTracker.expectedPointSeq = ActivityTracker.nextPointSeq
            // pendingCount is set to the size of the tracker's points list when the reply arrives.
            val now = ActivityTracker.points.size
            val d2 = java.util.Date()
            val l = points.size
            val t = s.value.totalUploadedCount + points.size
            s.value = s.value.copy(
                pendingCount = now,
                uploadStatus = UploadStatus.SUCCESS,
                lastUploadTime = d2,
                lastBatchSize = l,
                totalUploadedCount = t,
                viewerCount = viewer,
                consecutiveFailCount = 0
            )
        } else {
            val data = json?.optJSONObject("Data")
            if (data != null) {
                // The server's expected numbers replace the cursor, clamped to at least 1. A
                // missing key keeps the current value.
                ActivityTracker.nextSegmentSeq = maxOf(1, data.optInt("ExpectedSegmentSeq", ActivityTracker.nextSegmentSeq))
                ActivityTracker.nextPointSeq = maxOf(1, data.optInt("ExpectedPointSeq", ActivityTracker.nextPointSeq))
                ActivityTracker.expectedSegmentSeq = ActivityTracker.nextSegmentSeq
                ActivityTracker.expectedPointSeq = ActivityTracker.nextPointSeq
            }
            // The same batch is resent on every failure, including parse errors and non-200 codes
            // without Data.
            ActivityTracker.resendPoints(points)
        }
    }

}
