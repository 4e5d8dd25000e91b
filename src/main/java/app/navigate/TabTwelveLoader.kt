/*
 * Collects the orientation flow from the OrientationSensorManager instance into a
 * NavigateStateObserver with index 12; load suspends while collecting.
 */
package app.navigate

import app.location2.OrientationSensorManager
import com.velvefen.hikely.NavigateActivity

class TabTwelveLoader(private val activity: NavigateActivity) {
    suspend fun load() {
        OrientationSensorManager.getInstance().orientationReadOnly.collect(NavigateStateObserver(activity, 12))
    }
}
