package app.trail

/**
 * One undone route edit on the planner's redo stack: the waypoint and segment it removed, and
 * whether it was the leg that closed the loop.
 */
data class HistoryEntry(val waypoint: Waypoint?, val segment: RouteSegment?, val closesLoop: Boolean)
