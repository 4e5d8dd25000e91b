/*
 * Collects a boolean flow and syncs the displayed seconds on each true value.
 */
package app.boundary

import kotlinx.coroutines.flow.FlowCollector

/** When the flag turns on, the shown seconds catch up with the counted ones (the timer pushes them only while it is on). */
internal object RedFlagCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A false value changes nothing; the displayed seconds keep their last value.
        if (value) TrackingController.totalSecondsState.value = TrackingController.totalSeconds
    }
}
