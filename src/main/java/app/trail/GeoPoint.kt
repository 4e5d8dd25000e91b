package app.trail

/** The route planner's waypoint, under the name the planner state gives it. */
typealias GeoPoint = RouteWaypoint
