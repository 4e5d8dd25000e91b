package app.callbacks

/** A three-argument callback, such as a picked photo: its bitmap, its compressed bytes and its EXIF data. */
typealias TriCallback = (Any?, Any?, Any?) -> Any?
