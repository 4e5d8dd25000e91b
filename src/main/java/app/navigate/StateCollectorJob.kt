/*
 * Collects the recording flow, toggling the main activity's fab visibility.
 */
package app.navigate

import app.boundary.TrackingController
import com.velvefen.hikely.MainActivity

suspend fun StateCollectorJob(activity: MainActivity) {
    TrackingController.recordingFlow.collect(StateBinder(0, activity))
}
