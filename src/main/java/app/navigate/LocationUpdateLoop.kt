/*
 * Repeatedly reads the view model's ready and retry states and passes them to
 * activity.updateGpsStatus.
 */
package app.navigate

import android.location.Location
import app.location2.GnssSignalState
import com.velvefen.hikely.NavigateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class LocationUpdateLoop(private val activity: NavigateActivity) {
    suspend fun run(scope: CoroutineScope) {
        // Refreshes the GPS status once per second while the scope is active.
        while (scope.isActive) {
            val state = NavigateActivity.INITIAL_STATE
            // Both casts throw ClassCastException if a state holds a non-null value of another
            // type, while null passes through unchanged.
            activity.updateGpsStatus(
                activity.viewModel.readyState.value as Location?,
                activity.viewModel.retryState.value as GnssSignalState?
            )
            // Because delay is cancellable, cancelling the scope usually ends the loop here rather
            // than at the isActive check.
            delay(1000L)
        }
    }
}
