package app.media

/** A photo's EXIF values. */
typealias ExifInfo = app.trail2.PhotoExifInfo
