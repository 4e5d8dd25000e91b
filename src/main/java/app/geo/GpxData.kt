package app.geo

/**
 * The lists are filled by the parser.
 */
data class GpxData(
    var trackName: String? = null,
    var trackType: String? = null,
    var authorName: String? = null,
    var description: String? = null,
    var waypoints: MutableList<Waypoint> = ArrayList(),
    var trackPoints: MutableList<TrackPoint> = ArrayList()
)
