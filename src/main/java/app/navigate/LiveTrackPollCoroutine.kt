/*
 * Polls the server every five seconds for segments after the activity's last known sequence and
 * hands each reply to the incremental-update handler. It loops until the given scope stops being
 * active.
 */
package app.navigate

import app.boundary.ApiRequests
import app.geo.ValueMapper
import app.location2.NetworkTasks
import com.velvefen.hikely.LiveTrackWatchActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class LiveTrackPollCoroutine(val activity: LiveTrackWatchActivity) {
    suspend fun run(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay(5000L)
        while (true) {
            // The first argument embeds the session and sequence, so it changes whenever
            // lastSegmentSeq advances.
            val r = ApiRequests.createGetRequest("livetrack-${activity.sessionId}-${activity.lastSegmentSeq}", mapOf("SessionId" to activity.sessionId, "AfterSegmentSeq" to activity.lastSegmentSeq))
            NetworkTasks.fetchRequest(r, ValueMapper(28)::invoke, LiveTrackResponseHandler(activity, 1))
            if (!scope.isActive) break
            delay(5000L)
        }
    }
}
