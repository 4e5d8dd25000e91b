/*
 * Collects the view model's volumeState into a NavigateStateObserver with index 3, suspending load
 * while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabThreeLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.volumeState.collect(NavigateStateObserver(activity, 3))
    }
}
