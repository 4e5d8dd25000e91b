/*
 * Collects the view model's progressState into a NavigateStateObserver with index 13, so load
 * stays suspended while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabThirteenLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.progressState.collect(NavigateStateObserver(activity, 13))
    }
}
