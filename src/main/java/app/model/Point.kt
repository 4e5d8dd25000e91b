package app.model

/** A track point as the live-track upload sends it. */
typealias Point = GeoPoint
