/*
 * Handles the result of a track download. On success, it posts an ApplyTrailUpdateTask to the main
 * thread with the stored token and trail snapshot. On failure, it writes the error message to the
 * app log file when logging is enabled.
 */
package app.trail

import android.os.Handler
import android.os.Looper
import app.location2.AppLogger
import app.model.Track
import app.model.Trail

class TrailSaveCallback(
    val revisionToken: Int,
    val snapshotTrail: Trail,
    val context: TrailDetailFragment
) : (Any?) -> Any {
    override fun invoke(input: Any?): Any {
        val boxed = input as Result<*>
        val track = boxed.getOrNull()

        if (boxed.isSuccess) {
            // The cast assumes that a successful result holds a non-null Track.
            Handler(Looper.getMainLooper())
                .post(ApplyTrailUpdateTask(context, revisionToken, snapshotTrail, track as Track))
        }

        val error = boxed.exceptionOrNull()
        if (error != null) {
            val tag = context.logTag
            val message = "下载路径文件错误: ${error.message}"
            if (AppLogger.enabled) {
                AppLogger.logFile?.logError(tag, message)
            }
        }

        return Unit
    }
}
