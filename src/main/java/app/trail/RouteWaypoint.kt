package app.trail

import com.mapbox.geojson.Point
import java.util.UUID

/**
 * Represents a waypoint in the map
 */
data class RouteWaypoint(
    val id: String = UUID.randomUUID().toString(),
    val point: Point
) {
    /** A new waypoint at [point], with a fresh id. */
    constructor(point: Point) : this(UUID.randomUUID().toString(), point)
}
