/*
 * Collects the view model's captionState into a NavigateStateObserver with index 4, suspending
 * load while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabFourLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.captionState.collect(NavigateStateObserver(activity, 4))
    }
}
