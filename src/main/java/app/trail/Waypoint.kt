package app.trail

/** A point the user placed on the route planner's map: the same thing as the planner state's GeoPoint. */
typealias Waypoint = GeoPoint
