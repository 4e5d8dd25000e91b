package app.trail

import com.mapbox.geojson.Point

/**
 * Computes one leg between two points and always delivers a result.
 */
class SegmentRouteCoroutine(
    private val request: RoutePlanningUiState,
    private val planner: RoutePlanViewModel,
    private val origin: Point,
    private val destination: Point,
    private val callback: (RouteResult) -> Unit
) {
    suspend fun run() {
        val result: RouteResult?

        if (!request.isSnappingEnabled) {
            result = planner.straightSegment(origin, destination)
            callback(result)
        } else {
            result = planner.fetchSegment(origin, destination, request.activityType)
            if (result != null) {
                callback(result)
            } else {
                callback(
                    planner.straightSegment(
                        origin,
                        destination
                    )
                )
            }
        }
    }
}
