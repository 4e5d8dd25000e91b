/*
 * Handles a value callback in one of two modes chosen by kind. Mode 0 fires and clears a one-shot
 * permission callback. Any other kind treats the value as picked image URIs. For each URI it
 * builds a media key, drops keys already known to the loader, and passes the new photos to
 * onPhotosPicked.
 */
package app.trail2

import android.net.Uri
import android.os.Build
import app.map2.LogLevel
import app.trail.PhotoUploadCallback2
import app.trail.TrailDetailFragment
import callbacks.ValueListener
import com.bumptech.glide.d_2
import media.MediaKeys
import photos.RequestBuilder
import app.res.StringResources

class MediaLoader(val loader: RequestBuilder, val kind: Int) :
    ValueListener {

    override fun onValue(value: Any?) {
        // Any kind other than 0 expects value to be a List<Uri>.
        when (kind) {
            0 -> {
                // Cleared after invoking so that a repeated result does not run the callback
                // twice.
                loader.onPermissionResult?.invoke()
                loader.onPermissionResult = null
            }
        else -> {
            // Unchecked cast. A non-list value throws, and a list of another element type fails
            // later at use.
            val uris = value as List<Uri>
            if (uris.isNotEmpty()) {
                // For example, 25 URIs log one warning, and only the first 20 are processed.
                if (uris.size > 20) {
                    d_2.H(LogLevel.Warning, StringResources.format(R.string.validation_notice, 20))
                }
                val applied = uris.take(20)
                val handled = ArrayList<PickedPhoto>()
                for (uri in applied) {
                    val contentResolver =
                        (loader.host as TrailDetailFragment).containerWithActivity().contentResolver
                    // On API 29 and above the loader may supply another URI to query. If it
                    // returns null, the picked URI is used.
                    val queryUri = if (Build.VERSION.SDK_INT >= 29) loader.originalUri(uri) ?: uri else uri
                    // Query failures, a null cursor, and an empty cursor all end as null and lead
                    // to the URI-based key.
                    val queried: String? = try {
                        contentResolver.query(
                            queryUri,
                            arrayOf("_id", "datetaken", "date_added", "_size", "width", "height"),
                            null,
                            null,
                            null
                        )?.use { cursor ->
                            if (cursor.moveToFirst()) {
                                // The key is built from the row's id, size, both dates, and
                                // dimensions, read in that column order.
                                MediaKeys.forMedia(
                                    RequestBuilder.readLong(cursor, "_id"),
                                    RequestBuilder.readLong(cursor, "_size"),
                                    RequestBuilder.readLong(cursor, "datetaken"),
                                    RequestBuilder.readLong(cursor, "date_added"),
                                    RequestBuilder.readLong(cursor, "width").toInt(),
                                    RequestBuilder.readLong(cursor, "height").toInt()
                                )
                            } else {
                                null
                            }
                        }
                    } catch (e: Exception) {
                        null
                    }
                    // Fall back to a key derived from the URI when the media row can't be read
                    val metadata = queried ?: MediaKeys.forUri(uri.toString())
                    // Photos whose key the loader already knows are skipped. buildPhoto can also
                    // return null, which drops the URI.
                    val item = if (metadata !in loader.knownKeys) loader.buildPhoto(
                        uri,
                        metadata
                    ) else null
                    if (item != null) {
                        handled.add(item)
                    }
                }
                // The callback is not invoked when every URI was a duplicate or failed.
                if (handled.isNotEmpty()) {
                    val callback: PhotoUploadCallback2? = loader.onPhotosPicked
                    callback?.invoke(handled)
                }
            }
        }
        }
    }
}
