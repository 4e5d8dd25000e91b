/*
 * Holds what the detail page sets before adding photos, and turns one picked image into a
 * PickedPhoto. buildPhoto needs host set and attached, because content is read through its
 * context.
 */
package photos

import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import app.trail.PhotoUploadCallback2
import app.trail2.PhotoExifInfo
import app.trail2.PickedPhoto
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Adding photos to a trail on its detail page: the page ([host]) and its permission [launcher],
 * the step waiting for the grant ([onPermissionResult]), the keys of the photos the trail already
 * holds ([knownKeys], picked again they are skipped) and the receiver of new photos ([onPhotosPicked]).
 */
class RequestBuilder {
    var host: Fragment? = null
    var knownKeys: Set<String> = emptySet()

    /** [knownKeys] under the name the detail page sets it by. */
    var pending: Set<String>
        get() = knownKeys
        set(value) {
            // Both names are one value: setting either one replaces what the other returns.
            knownKeys = value
        }
    var launcher: ActivityResultLauncher<Array<String>>? = null
    var onPermissionResult: (() -> Unit)? = null
    var onPhotosPicked: PhotoUploadCallback2? = null

    /** The media's original (with its location data) from API 29, or null when it can't be had. */
    fun originalUri(uri: Uri): Uri? = try {
        MediaStore.setRequireOriginal(uri)
    } catch (e: Exception) {
        // Any exception from the platform call yields null instead of failing the pick.
        null
    }

    /** The photo decoded, as JPEG bytes and with its EXIF values, under [key]; null when it can't be read. */
    fun buildPhoto(uri: Uri, key: String): PickedPhoto? {
        val resolver = host?.requireContext()?.contentResolver ?: return null
        return try {
            // A missing stream or undecodable data (decodeStream gives null) ends with null.
            val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
            val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
            // A second stream is opened because decoding used up the first; EXIF is read from the
            // source file, since the re-encoded JPEG bytes carry none.
            val exif = resolver.openInputStream(uri)?.use { ExifInterface(it) }
            // getLatLong fills latitude, then longitude, and returns false if either is missing,
            // so both coordinates are null together.
            val latLong = FloatArray(2).takeIf { exif?.getLatLong(it) == true }
            // NaN marks an absent altitude and becomes null; a real altitude of 0 is kept.
            val altitude = exif?.getAltitude(Double.NaN)?.takeIf { !it.isNaN() }
            // EXIF stores a colon-separated date and time. It is parsed in the device time zone,
            // and an unparseable value becomes null without failing the photo.
            val time = exif?.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)?.let { runCatching { SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(it)?.time }.getOrNull() }
            // 0 is the default for an absent tag, so only stored orientations are kept.
            val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)?.takeIf { it != 0 }
            PickedPhoto(bitmap, bytes, PhotoExifInfo(latLong?.get(0)?.toDouble(), latLong?.get(1)?.toDouble(), altitude, time, orientation), key)
        } catch (e: Exception) {
            // Any failure while decoding, compressing or reading EXIF skips just this photo.
            null
        }
    }

    companion object {
        /** The column's value in the cursor's current row, 0 when the column is missing or empty. */
        @JvmStatic
        fun readLong(cursor: Cursor, column: String): Long {
            // getColumnIndex gives -1 for a column the cursor lacks.
            val index = cursor.getColumnIndex(column)
            return if (index < 0 || cursor.isNull(index)) 0L else cursor.getLong(index)
        }
    }
}
