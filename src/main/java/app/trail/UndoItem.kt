/*
 * Holds an optional waypoint, an optional segment and the wasClosing flag as one value.
 */
package app.trail

data class UndoItem(
    val waypoint: RouteWaypoint?,
    val segment: RouteSegment?,
    val wasClosing: Boolean
)
