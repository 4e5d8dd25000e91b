package app.geo

/**
 * The lists are filled by the parser; waypoint entries may be null, while track points may not.
 */
data class GpxData(
    var trackName: String?,
    var trackType: String?,
    var authorName: String?,
    var description: String?,
    var waypoints: List<TrackPoint?>,
    var trackPoints: List<TrackPoint>
)
