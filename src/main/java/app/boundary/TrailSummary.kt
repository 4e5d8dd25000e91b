/*
 * A function object whose kind selects the action: 0 posts a download result to the main handler,
 * 1 recolours an item, 2 and 3 track a resume from Home or Mine, and other kinds return a
 * FileLogger.
 */
package app.boundary

import app.track.actions.ActionRunnable
import app.location2.FileLogger

class TrailSummary(
    val trailId: String,
    val kind: Int
) : (Any?) -> Any? {
    /**
     * Each branch casts p1 to the type it expects, so an argument of any other type throws.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val result = p1 as Result<*>
            OverlayManager.handler.post(ActionRunnable(9, result, trailId))
            Unit
        }
        // Here trailId is used as the new colour hex.
        1 -> (p1 as OverlayTrailItem).copy(colorHex = trailId)
        2 -> {
            EventTracker.trackNavigate(trailId, CallbackExecutor.getUserId(), "Home", "Resume", p1 as String)
            Unit
        }
        3 -> {
            EventTracker.trackNavigate(trailId, CallbackExecutor.getUserId(), "Mine", "Resume", p1 as String)
            Unit
        }
        else -> FileLogger(trailId)
    }
}
