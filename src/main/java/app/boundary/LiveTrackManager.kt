package app.boundary

/** The live-track share under the name the live-track sheet calls it by. */
typealias LiveTrackManager = ActivityTracker
