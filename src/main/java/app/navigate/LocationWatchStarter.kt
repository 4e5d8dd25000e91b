package app.navigate

import androidx.lifecycle.V_2
import com.velvefen.hikely.NavigateActivity

class LocationWatchStarter(private val activity: NavigateActivity) {
    suspend fun start() {
        // Hands the loop to V_2.h with the activity; the loop runs until its scope ends.
        V_2.h(activity, LocationUpdateLoop(activity)::run)
    }
}
