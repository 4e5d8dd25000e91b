/*
 * A leg of a route: its points, its distance and an id, which is a random UUID unless one is
 * given.
 */
package app.trail

import com.mapbox.geojson.Point
import java.util.UUID

data class RouteSegment(val id: String, val points: List<Point>, val distance: Double) {
    constructor(points: List<Point>, distance: Double) : this(UUID.randomUUID().toString(), points, distance)
}
