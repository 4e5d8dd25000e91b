package app.gpx

import app.boundary.TrackingController
import app.navigate.StateBinder
import kotlinx.coroutines.CoroutineScope

class TrailLoadCoroutine(val owner: MyLocationFragment) : suspend (CoroutineScope) -> Unit {
    /**
     * This suspends for as long as the scope lives.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        // The state flow never completes, so this keeps collecting.
        TrackingController.trackingFlow.collect(StateBinder(1, owner))
    }
}
