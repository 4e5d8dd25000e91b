package app.gpx

/**
 * The Map tab's "search this area" listeners: [beginFrameListener] takes the trails found,
 * [afterFrameListener] the loading flag. The fragment sets them while its view lives.
 */
class TrailMapListeners(
    var beginFrameListener: ((Any?) -> Unit)? = null,
    var afterFrameListener: ((Any?) -> Unit)? = null,
)
