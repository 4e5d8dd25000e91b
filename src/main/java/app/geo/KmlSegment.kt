/*
 * Holds one ordered, mutable run of TrackPoint values from a KML track.
 */
package app.geo

data class KmlSegment(val points: MutableList<TrackPoint> = ArrayList())
