package app.navigate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.velvefen.hikely.NavigateActivity

class LocationWatchStarter(private val activity: NavigateActivity) {
    suspend fun start() {
        // Runs the loop while the activity is started; the loop runs until its scope ends.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED, LocationUpdateLoop(activity)::run)
    }
}
