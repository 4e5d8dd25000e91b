// Stands in for Mapbox's map SDK (renderer): the map's internal events and their receivers (the
// camera changes coalesced per frame, a finished frame, a finished replay, a loading error), and
// the controller, recorder, renderer and debug-options parts that hear them. Nothing is drawn:
// each part keeps what it was told last or calls the listener it was given.
package com.mapbox.maps

import mapcore.MapOwner
import java.util.Date

class CameraChangedCoalesced(val cameraState: CameraState)

fun interface CameraChangedCoalescedCallback {
    fun run(cameraChangedCoalesced: CameraChangedCoalesced)
}

class RenderFrameFinished

fun interface RenderFrameFinishedCallback {
    fun run(renderFrameFinished: RenderFrameFinished)
}

fun interface PlaybackFinished {
    fun run()
}

enum class MapLoadingErrorType { STYLE, SPRITE, SOURCE, TILE, GLYPHS }

class MapLoadingError(
    val type: MapLoadingErrorType,
    val message: String,
    val sourceId: String?,
    val tileId: Any?,
    val timestamp: Date,
)

fun interface MapLoadingErrorDelegate {
    fun sendMapLoadingError(error: MapLoadingError)
}

/** The native side's observer of the map; keeps the last loading error. */
class NativeObserver {
    var lastLoadingError: MapLoadingError? = null
}

/** Owns a map's plugins: tells its owner of camera changes and keeps the loaded style. */
class MapController(val owner: MapOwner) {
    var style: Style? = null

    companion object {
        @JvmStatic
        fun a(owner: MapOwner, event: CameraChangedCoalesced) = owner.onCameraChanged(event.cameraState)

        @JvmStatic
        fun c(controller: MapController, style: Style) {
            controller.style = style
        }
    }
}

/** Records and replays map sessions; a finished replay calls its callback. */
class MapboxMapRecorder {
    companion object {
        @JvmStatic
        fun a(onFinished: () -> Unit) = onFinished()
    }
}

object MapboxLogger {
    @JvmStatic
    fun logE(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }
}
