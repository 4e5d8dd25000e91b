/*
 * Catches up on missed segments, waits five seconds, then clears the stream-started flag and
 * resubscribes when a stream URL is known.
 */
package app.navigate

import app.io.DispatchingAction
import com.velvefen.hikely.LiveTrackWatchActivity
import kotlinx.coroutines.delay

class LiveTrackReconnectCoroutine(val activity: LiveTrackWatchActivity) {
    suspend fun run() {
        activity.fetchSegmentsAfter(activity.lastSegmentSeq, DispatchingAction(12, activity)::invoke)
        delay(5000L)
        activity.streamStarted = false
        val u = activity.streamUrl
        if (u != null) activity.subscribeToStream(u)
    }
}
