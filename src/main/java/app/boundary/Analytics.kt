package app.boundary

/** The event tracker, read under this name by some callers. */
typealias Analytics = EventTracker
