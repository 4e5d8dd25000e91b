/*
 * Copies a loaded track's coordinates into the fragment's trail and redraws it, but only if the
 * binding exists, the token still equals loadCount and the trail key is unchanged.
 */
package app.trail

import app.model.Track
import app.model.Trail

class ApplyTrailUpdateTask(
    val context: TrailDetailFragment,
    val token: Int,
    val previousTrail: Trail,
    val updatedTrail: Track
) : Runnable {
    override fun run() {
        val canUpdate = context.binding != null &&
            token == context.loadCount &&
            context.trail?.key == previousTrail.key

        if (canUpdate) {
            context.trail?.coordinates = updatedTrail.coordinates
            context.trail?.let { trail ->
                context.showTrailDetails(trail)
            }
        }
    }
}
