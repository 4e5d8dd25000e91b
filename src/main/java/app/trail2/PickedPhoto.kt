/*
 * Holds one picked photo: its bitmap, raw bytes, EXIF details and a local id.
 */
package app.trail2

import android.graphics.Bitmap

data class PickedPhoto(
    val bitmap: Bitmap,
    val imageBytes: ByteArray,
    val exif: PhotoExifInfo,
    val localId: String
)
