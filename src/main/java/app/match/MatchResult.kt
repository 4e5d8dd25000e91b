package app.match

/** Where a position lies on a route: its distance from the route in metres, the index of the route point last passed, and how it was found. */
data class MatchResult(val distance: Double, val arrival: Int, val source: String)
