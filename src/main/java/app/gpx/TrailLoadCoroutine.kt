package app.gpx

import app.boundary.TrackingController
import app.navigate.SwitchHelper
import kotlinx.coroutines.CoroutineScope

class TrailLoadCoroutine(val owner: MyLocationFragment) : suspend (CoroutineScope) -> Unit {
    /**
     * This suspends for as long as the scope lives.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        // The state flow never completes, so this keeps collecting.
        TrackingController.trackingFlow.collect(SwitchHelper(1, owner))
    }
}
