/*
 * Callback bound to one trail. Mode 0 tests whether p1 has the same hash, mode 1 applies a fetched
 * track on the main dispatcher, and other modes log a navigation event.
 */
package app.boundary

import app.model.Trail
import app.model.Track
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TrackDetailHandler(private val item: Trail, private val mode: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> return (p1 as Trail).hash == item.hash
            1 -> {
                // invoke returns Unit at once and does not wait for the launched job.
                TrackingController.scope.launch(Dispatchers.Main) {
                    ApplyTrailUpdateJob(p1 as Result<Track>, item).run()
                }
            }
            else -> EventTracker.trackNavigate(
                item.id, CallbackExecutor.getUserId(), "TrackDetail",
                "TrackDetail", p1 as String
            )
        }
        return Unit
    }

}
