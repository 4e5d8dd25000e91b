/*
 * Keeps a registered photo-picker launcher and the latest callback in onPicked, which the result
 * handler reads when a photo comes back.
 */
package form

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.capture.DispatchingCallback
import app.trail2.PhotoExifInfo

/**
 * A page's single-photo picker (a cover, an avatar), made while the page is created so that its
 * launcher is registered in time: [pick] opens the system's photo picker, and the chosen photo
 * reaches [onPicked] decoded, as JPEG bytes and with its EXIF data (through DispatchingCallback).
 */
class FormBuilder(val host: Fragment) {
    var onPicked: ((Bitmap, ByteArray, PhotoExifInfo) -> Any?)? = null
    /**
     * registerForActivityResult has to be called before the fragment is created, so this helper
     * must be constructed while the host is being created.
     */
    private val launcher = host.registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
        DispatchingCallback(0, this)::onActivityResult
    )

    /** Opens the photo picker; the photo chosen goes to [callback]. */
    fun pick(callback: (Bitmap, ByteArray, PhotoExifInfo) -> Any?) {
        // Each pick replaces the previous callback, so only the latest caller receives the next
        // result.
        onPicked = callback
        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    /**
     * decodeBitmap closes the stream through use, and returns null when the resolver gives no
     * stream or the data can't be decoded.
     */
    companion object {
        /** The image at [uri], or null when it can't be read. */
        @JvmStatic
        fun decodeBitmap(resolver: ContentResolver, uri: Uri): Bitmap? =
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }
}
