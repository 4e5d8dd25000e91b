/*
 * Routes several TrackDetailFragment callbacks through one function object, with the branch number
 * fixed at construction choosing the behaviour: download progress, a fetched track, an offline-map
 * result, a chosen photo point, or a trail hash that triggers a reload. Each branch casts obj to
 * its own type, so a handler must only receive the payload its branch expects. All state read or
 * written belongs to the host fragment.
 */
package app.trail

import android.os.Handler
import android.os.Looper
import app.model.Track
import app.model.PhotoPoint
import app.location2.AppLogger
import app.track.actions.ActionRunnable
import app.boundary.DownloadProgress
import app.boundary.TrailStore
import app.binding.MapBinding
import com.bumptech.glide.d_2

class CallbackHandler(
    private val host: TrackDetailFragment,
    private val branch: Int
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        when (branch) {
            0 -> {
                val event = obj as DownloadProgress
                val currentTrail = host.trail
                if (currentTrail != null) {
                    val id = currentTrail.key
                    // Gives the key the _outdoor suffix exactly once: k becomes k_outdoor, while
                    // k_outdoor stays as it is.
                    val activeId = if (id.endsWith("_outdoor")) id else id + "_outdoor"
                    if (activeId == event.regionId) {
                        // Progress arrives as a fraction, so 0.375 becomes 37 after multiplying by
                        // 100 and truncating with toInt.
                        host.updateOfflineButton(false, (event.progress * 100).toInt())
                    }
                }
            }
            1 -> {
                val wrapped = obj as Result<Track>
                wrapped.onSuccess { payload ->
                    Handler(Looper.getMainLooper()).post(ActionRunnable(18, host, payload))
                }
                val exception = wrapped.exceptionOrNull()
                if (exception != null) {
                    val tag = host.pageTag
                    val msg = "\u4e0b\u8f7d\u8def\u5f84\u6587\u4ef6\u9519\u8bef: " + exception.message
                    // Failures are only logged, and only when logging is enabled and a log file
                    // exists.
                    if (AppLogger.enabled) {
                        val b = AppLogger.logFile
                        if (b != null) {
                            b.logError(tag, msg)
                        }
                    }
                }
            }
            2 -> {
                val wrapped = obj as Result<Long>
                val error = wrapped.exceptionOrNull()
                // On failure, the exception message, or a fixed fallback text if it has none, goes
                // to d_2.K, and height 0 is posted with false.
                if (error == null) {
                    host.postSetHeight(wrapped.getOrThrow(), true)
                } else {
                    val msg = error.localizedMessage
                    d_2.K(if (msg == null) "\u79bb\u7ebf\u5730\u56fe\u4e0b\u8f7d\u5931\u8d25" else msg)
                    host.postSetHeight(0L, false)
                }
            }
            3 -> {
                val photoPoint = obj as PhotoPoint
                host.selectedPhotoPoint = photoPoint
                (host.binding!! as MapBinding).trackMap.setSelectedPhotoPoint(photoPoint)
                host.updatePhotoPoints(host.trail)
            }
            else -> {
                // With no current trail the ?. call yields null, so no string matches and nothing
                // happens.
                if (obj as  String == host.trail?.hash) {
                    val currentTrail = host.trail
                    if (currentTrail != null) {
                        val saved = TrailStore.instance.findTrail(currentTrail.hash)
                        // host.trail is replaced even when the lookup returns null. Binding needs
                        // a found trail, and the chart also needs coordinates.
                        host.trail = saved
                        if (saved != null) {
                            host.bindTrail(saved)
                            if (saved.coordinates.isNotEmpty()) {
                                host.renderChart(saved)
                            }
                        }
                    }
                }
            }
        }
    }
}
