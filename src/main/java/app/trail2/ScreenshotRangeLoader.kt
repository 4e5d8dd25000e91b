/*
 * Runs the MediaStore image query on the IO dispatcher, newest capture first, and builds one
 * TrailPhotoMediaItem per row with a content URI and a MediaKeys key. Back in the caller's
 * context, it stores the full list and the range-filtered list on the sheet, hides the progress
 * view and calls showRange. Because views are touched after withContext returns, load belongs on
 * the main thread.
 */
package app.trail2

import android.content.ContentUris
import android.provider.MediaStore
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.MediaKeys
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Loads the device's photos for the picker sheet: all of them, and those taken between the
 * sheet's "start" and "end" arguments (Trail date-time text), then shows the range.
 */
class ScreenshotRangeLoader(private val sheet: ItemPickerSheet) {
    suspend fun load() {
        val args = sheet.requireArguments()
        // A missing or unparsable bound becomes Long.MIN_VALUE or Long.MAX_VALUE, leaving that
        // side open; if both are missing, every photo is in range.
        val start = parseTime(args.getString("start"), Long.MIN_VALUE)
        val end = parseTime(args.getString("end"), Long.MAX_VALUE)
        val resolver = sheet.requireContext().contentResolver
        val photos = withContext(Dispatchers.IO) {
            val found = ArrayList<TrailPhotoMediaItem>()
            // The cursor is read by position 0..6 below, so this order must stay in step with
            // those reads.
            val columns = arrayOf("_id", "datetaken", "date_added", "_size", "width", "height", "mime_type")
            resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "datetaken DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    // Photos without a capture time fall back to the time they were added (seconds).
                    val taken = cursor.getLong(1).takeIf { it > 0 } ?: (cursor.getLong(2) * 1000)
                    // The key uses the raw datetaken and date_added values, not the fallback time
                    // computed above.
                    val key = MediaKeys.forMedia(id, cursor.getLong(3), cursor.getLong(1), cursor.getLong(2), cursor.getInt(4), cursor.getInt(5))
                    val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    // A row without a MIME type is treated as image/jpeg.
                    found.add(TrailPhotoMediaItem(id, uri, key, taken, cursor.getString(6) ?: "image/jpeg"))
                }
            }
            found
        }
        sheet.allItems = photos
        // The range includes both ends and is compared against the capture time after the
        // date_added fallback.
        sheet.rangeItems = photos.filter { it.capturedAtMillis in start..end }
        sheet.view?.findViewById<View>(R.id.picker_progress)?.visibility = View.GONE
        sheet.showRange()
    }

    /**
     * Parses in the device's default locale and time zone with a new formatter each call; both a
     * null result and a thrown exception yield the default.
     */
    private fun parseTime(text: String?, default: Long): Long =
        text?.let { runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(it)?.time }.getOrNull() } ?: default
}
