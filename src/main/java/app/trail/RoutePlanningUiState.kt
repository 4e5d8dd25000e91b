/*
 * An immutable snapshot of the route-planning screen: waypoints, routed segments, flags and
 * totals. Changes are made by copying it with new values. The two methods flatten the segments'
 * points into one list for drawing or saving.
 */
package app.trail

import app.res.StringResources
import app.model.ActivityType
import com.mapbox.geojson.Point

data class RoutePlanningUiState(
    val waypoints: List<GeoPoint> = emptyList(),
    val segments: List<RouteSegment> = emptyList(),
    val isLoading: Boolean = false,
    val isClosed: Boolean = false,
    val isSnappingEnabled: Boolean = true,
    val activityType: ActivityType = StringResources.activityTypes().first(),
    val elevationGain: Double = 0.0,
    val isElevationStale: Boolean = false,
    val routeRevision: Int = 0,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val canClose: Boolean = false,
    val canReverse: Boolean = false,
    val canReturnToStart: Boolean = false,
    val canSave: Boolean = false,
    val totalDistance: Double = 0.0,
    val estimatedTimeSeconds: Int = 0
) {
    /**
     * Keeps every point of every segment, so a point shared at a joint appears twice.
     */
    fun getAllCoordinates(): ArrayList<Point> {
        val list = ArrayList<Point>()
        for (segment in this.segments) {
            list.addAll(segment.points)
        }
        return list
    }

    // Joins the segments, skipping the first point of every segment after the first
    fun getDistinctCoordinates(): ArrayList<Point> {
        val list = ArrayList<Point>()
        for (indexedValue in this.segments.withIndex()) {
            val points = indexedValue.component2().points
            if (indexedValue.component1() == 0) {
                list.addAll(points)
            } else {
                // Segments [A,B] and [B,C] give [A,B,C] here, while getAllCoordinates gives
                // [A,B,B,C].
                list.addAll(points.drop(1))
            }
        }
        return list
    }
}
