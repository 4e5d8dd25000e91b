/*
 * Collects the view model's speedState into a NavigateStateObserver with index 2, suspending load
 * while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabTwoLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.speedState.collect(NavigateStateObserver(activity, 2))
    }
}
