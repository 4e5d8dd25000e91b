package app.trail

/** A one-off request from the route planner's view model to its page, read from its events. */
class RoutePlanningNavEvent
