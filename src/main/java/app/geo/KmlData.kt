package app.geo

/**
 * segments holds one list per track segment; both a segment and its points may be null.
 */
data class KmlData(
    var documentName: String?,
    var documentDescription: String?,
    var folderName: String?,
    var folderDescription: String?,
    var firstPlacemarkName: String?,
    var firstPlacemarkDescription: String?,
    var segments: List<List<TrackPoint?>?>,
    var waypoints: List<TrackPoint?>
)
