/*
 * Collects the view model's sourceState into a NavigateStateObserver with index 0, suspending load
 * while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabZeroLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.sourceState.collect(NavigateStateObserver(activity, 0))
    }
}
