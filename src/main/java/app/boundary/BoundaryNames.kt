package app.boundary

import app.model.Trail
import app.trail.TrailEditFragment

/** The trail being edited, under the name the upload's follow-up reads it by. */
internal val TrailEditFragment.currentTrail: Trail get() = trail

/** The feedback request's failure callback under the name its result handler casts it to. */
typealias TapDebouncer = MultiActionHandler
