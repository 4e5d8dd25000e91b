/*
 * Finds the track point nearest a location by scanning an index range in order, and keeps that
 * point's index and distance.
 */
package geo

import app.model.GeoPoint
import app.model.Trail

/** A point of a track: its [index] in the track, the [location] there and its [distance] in metres from the point searched for. */
data class ClosestPoint(val index: Int, val location: GeoPoint, val distance: Double)

/**
 * The point of [points] nearest to [point], searched from [fromIndex] to [toIndex] (the first and
 * the last point when null); null when that range holds no point.
 */
fun Trail.Companion.closestPointOnRoute(points: List<GeoPoint>, point: GeoPoint, fromIndex: Int?, toIndex: Int?): ClosestPoint? {
    val target = point.toLocation()
    var best: ClosestPoint? = null
    /**
     * Both ends are clamped into the list, so an empty list or a start past the end gives an empty
     * range and returns null.
     */
    for (i in (fromIndex ?: 0).coerceAtLeast(0)..(toIndex ?: points.lastIndex).coerceAtMost(points.lastIndex)) {
        val distance = target.distanceTo(points[i].toLocation()).toDouble()
        if (best == null || distance < best.distance) best = ClosestPoint(i, points[i], distance)
    }
    return best
}
