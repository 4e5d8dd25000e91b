/*
 * Collects the view model's loadingState into a NavigateStateObserver with index 9, suspending
 * load while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabNineLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.loadingState.collect(NavigateStateObserver(activity, 9))
    }
}
