package app.navigate

import app.boundary.ProfileStore
import com.velvefen.hikely.NavigateActivity

class ProfileLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        // Shared profile flow, not the view model; observer index 6.
        ProfileStore.flow.collect(NavigateStateObserver(activity, 6))
    }
}
