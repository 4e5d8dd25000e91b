/*
 * Collects the view model's qualityState into a NavigateStateObserver with index 1, suspending
 * load while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabOneLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.qualityState.collect(NavigateStateObserver(activity, 1))
    }
}
