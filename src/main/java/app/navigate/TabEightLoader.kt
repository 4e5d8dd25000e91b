/*
 * Collects the view model's errorState into a NavigateStateObserver with index 8, suspending load
 * while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabEightLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.errorState.collect(NavigateStateObserver(activity, 8))
    }
}
