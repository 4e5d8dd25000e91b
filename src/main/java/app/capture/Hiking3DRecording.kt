/*
 * Extension members that expose Hiking3DFragment's recording fields and helpers under other names,
 * plus a reset that returns the screen to its idle state.
 */
package app.capture

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View
import app.trail.Hiking3DFragment

// The 3D flyover's recording state under the names the capture-permission result uses.

internal var Hiking3DFragment.isRecording: Boolean
    get() = recording
    set(value) { recording = value }

/**
 * Reads and writes pendingUri directly.
 */
internal var Hiking3DFragment.recordingUri: Uri?
    get() = pendingUri
    set(value) { pendingUri = value }

/**
 * Reads and writes descriptor directly.
 */
internal var Hiking3DFragment.recordingFd: ParcelFileDescriptor?
    get() = descriptor
    set(value) { descriptor = value }

/**
 * Returns the lazy holder itself, so reading this property does not create its value.
 */
internal val Hiking3DFragment.projectionManager: Lazy<Any?>
    get() = lazyScreenInfo

/**
 * True only while the fragment is added and still has a host.
 */
internal fun Hiking3DFragment.isHostAttached(): Boolean = isAdded && host != null

/**
 * requireContext throws IllegalStateException when the fragment is not attached.
 */
internal fun Hiking3DFragment.requireHostContext(): Context = requireContext()

/**
 * Throws under the same condition as requireHostContext.
 */
internal fun Hiking3DFragment.requireHostResources(): Resources = requireContext().resources

internal fun Hiking3DFragment.updateRecordingUi() = updateRecordButton()

/** After a declined or failed start: the record button and the controls show again and the capture service stops. */
internal fun Hiking3DFragment.resetRecording() {
    recording = false
    updateRecordButton()
    stopScreenService()
    // With no binding, only the flag, the button update and the service stop take effect.
    binding?.let {
        it.recordButton.visibility = View.VISIBLE
        it.layout.visibility = View.VISIBLE
    }
}

/** The picked photo's JPEG bytes. */
internal val app.trail2.PickedPhoto.bytes: ByteArray
    get() = imageBytes
