/*
 * Builds a whole route from the request's ordered waypoints, routing each consecutive pair with
 * fetchDirections and falling back to a straight segment when that returns null. Closed routes get
 * one extra segment from the last waypoint back to the first. The list is then written into the
 * planner's UI state with the revision bumped, and onRouteChanged follows.
 */
package app.trail

class MultiSegmentRouteCoroutine(
    private val request: RoutePlanningUiState,
    private val planner: SearchViewModel
) {
    suspend fun run() {
        val waypoints = request.waypoints
        val segments: MutableList<RouteSegment> = ArrayList<RouteSegment>()
        // For n waypoints this loop makes n-1 segments. With three waypoints, index takes 0 and 1.
        for (index in 0..<waypoints.size - 1) {
            val startPoint = waypoints.get(index).point
            val endPoint = waypoints.get(index + 1).point
            var result =
                planner.fetchDirections(startPoint, endPoint, request.activityType)
            if (result == null) {
                result = planner.createStraightSegment(startPoint, endPoint)
            }
            segments.add(result)
        }

        if (!request.isClosed) {
            updateUi(segments)
            return
        }

        val loopStart = request.waypoints.first().point
        val loopEnd = request.waypoints.last().point
        var closingSegment =
            planner.fetchDirections(loopEnd, loopStart, request.activityType)
        if (closingSegment == null) {
            closingSegment = planner.createStraightSegment(loopEnd, loopStart)
        }
        segments.add(closingSegment)
        updateUi(segments)
    }

    private fun updateUi(segments: MutableList<RouteSegment>) {
        val current = planner.currentState()
        planner.uiState.value = planner.run {
            current.copy(
                segments = segments,
                routeRevision = current.routeRevision + 1
            ).withDerivedFlags()
        }
        planner.onRouteChanged()
    }
}
