package sync

/** The trail-change events that sync listens to. */
typealias TrailSync = app.boundary.TrailSyncEvents
