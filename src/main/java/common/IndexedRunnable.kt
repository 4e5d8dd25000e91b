/*
 * Shows value on the owner only while the owner's binding is non-null and its loadCount still
 * equals the index captured when this was created; otherwise it does nothing.
 */
package common

import app.model.Trail
import app.trail.TrailDetailFragment

/**
 * Runs later for one bind of a page (kind 3: a local trail on the detail page, whose track is
 * already at hand): dropped when the view is gone or a newer bind ([index]) has started.
 */
class IndexedRunnable(val index: Int, val kind: Int, val owner: TrailDetailFragment, val value: Trail) : Runnable {
    override fun run() {
        if (owner.binding != null && index == owner.loadCount) owner.showTrailDetails(value)
    }
}
