/*
 * Collects the view model's readyState into a NavigateStateObserver with index 10, suspending load
 * while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabTenLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.readyState.collect(NavigateStateObserver(activity, 10))
    }
}
