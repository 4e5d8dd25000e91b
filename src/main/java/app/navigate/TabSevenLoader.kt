/*
 * Collects the view model's playbackState into a NavigateStateObserver with index 7, so load stays
 * suspended while collection lasts.
 */
package app.navigate

import com.velvefen.hikely.NavigateActivity

class TabSevenLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        val state = NavigateActivity.INITIAL_STATE
        activity.viewModel.playbackState.collect(NavigateStateObserver(activity, 7))
    }
}
