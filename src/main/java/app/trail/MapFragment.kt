package app.trail

/** The track page (its binding the track map's views) under the name the camera hand-off casts it to. */
typealias MapFragment = TrackDetailFragment
