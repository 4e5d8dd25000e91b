/*
 * Once a second, after an initial one-second wait, refreshes the watch activity's status text
 * while tracking is active and at least one update has arrived.
 */
package app.navigate

import com.velvefen.hikely.LiveTrackWatchActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class LiveTrackHeartbeatCoroutine(val activity: LiveTrackWatchActivity) {
    suspend fun run(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay(1000L)
        while (true) {
            if (activity.state == TrackingState.ACTIVE && activity.lastUpdateTime > 0L) activity.updateStatusText()
            if (!scope.isActive) break
            delay(1000L)
        }
    }
}
