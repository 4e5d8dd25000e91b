/*
 * Collects OverlayManager.items, handing each emitted value to a NavigateStateObserver created
 * with index 5.
 */
package app.navigate

import app.boundary.OverlayManager
import com.velvefen.hikely.NavigateActivity

class ConfigLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        OverlayManager.items.collect(NavigateStateObserver(activity, 5))
    }
}
