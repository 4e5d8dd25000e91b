package app.track

/** A point of a trail's elevation profile: distance along the track (m) and altitude there (m). */
class AltitudeSample(val distance: Double, val altitude: Double)
