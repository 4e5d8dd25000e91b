package app.boundary

/** The live-track share that recorded points are handed to. */
typealias TrackRecorder = ActivityTracker
