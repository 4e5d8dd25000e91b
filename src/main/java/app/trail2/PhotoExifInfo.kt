/*
 * Plain holder of photo location, time and orientation values, each of which may be null.
 */
package app.trail2

data class PhotoExifInfo(
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Double?,
    val timestampMillis: Long?,
    val orientation: Int?
)
