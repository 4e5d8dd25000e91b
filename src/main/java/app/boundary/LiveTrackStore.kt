/*
 * One process-wide StateFlow holds the live-track screen's state; collectors always see the latest
 * message.
 */
package app.boundary

import kotlinx.coroutines.flow.MutableStateFlow

/** The live-track screen's state; [message] is a notice waiting to be shown, null once handled. */
data class LiveTrackStoreState(val message: String? = null)

/** Holder of the live-track screen's state. */
object LiveTrackStore {
    val state = MutableStateFlow(LiveTrackStoreState())
}
