package app.trail2

import android.net.Uri

/**
 * A trail photo with its local id, capture time and media type.
 */
data class TrailPhotoMediaItem(
    val id: Long,
    val uri: Uri,
    val localId: String,
    val capturedAtMillis: Long,
    val mimeType: String,
)
