package app.navigate

import app.boundary.ActivityTracker
import com.velvefen.hikely.NavigateActivity

class ProfileLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        // Shared live-track state flow, not the view model; observer index 6.
        ActivityTracker.liveState.collect(NavigateStateObserver(activity, 6))
    }
}
