package app.geo

/**
 * segments holds one entry per track segment; the parser fills both lists.
 */
data class KmlData(
    var documentName: String? = null,
    var documentDescription: String? = null,
    var folderName: String? = null,
    var folderDescription: String? = null,
    var firstPlacemarkName: String? = null,
    var firstPlacemarkDescription: String? = null,
    var segments: MutableList<KmlSegment> = ArrayList(),
    var waypoints: MutableList<Waypoint> = ArrayList()
)
