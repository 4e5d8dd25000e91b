/*
 * Collects the view model's retryState into a NavigateStateObserver with index 11, suspending load
 * while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabElevenLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.retryState.collect(NavigateStateObserver(activity, 11))
    }
}
