/*
 * Holds no trail itself: reading or writing trail goes straight to DebugSettings.selectedTrail, so
 * both always agree.
 */
package cache

import app.debug.DebugSettings
import app.model.Trail

/** The trail handed to the detail page as it opens: the session's selected trail. */
object TrailHolder {
    var trail: Trail?
        get() = DebugSettings.selectedTrail
        set(value) {
            DebugSettings.selectedTrail = value
        }
}
