/*
 * Computes one segment between two points and passes it to the callback exactly once. It uses a
 * straight segment when snapping is off, and otherwise fetched directions, falling back to a
 * straight segment when the fetch returns null.
 */
package app.trail

import com.mapbox.geojson.Point

class SegmentRouteCoroutine(
    private val request: RoutePlanningUiState,
    private val planner: SearchViewModel,
    private val origin: Point,
    private val destination: Point,
    private val callback: (RouteSegment) -> Unit
) {
    suspend fun run() {
        val result: RouteSegment?

        if (!request.isSnappingEnabled) {
            result = planner.createStraightSegment(origin, destination)
            callback(result)
        } else {
            result = planner.fetchDirections(origin, destination, request.activityType)
            if (result != null) {
                callback(result)
            } else {
                callback(
                    planner.createStraightSegment(
                        origin,
                        destination
                    )
                )
            }
        }
    }
}
