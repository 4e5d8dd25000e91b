/*
 * Turns an error string into a callback call by kind. Kind 0 calls the callback directly with a
 * DownloadError failure; every other kind posts a DecodeErrorTask to the main handler.
 */
package app.boundary

import app.location2.DecodeErrorTask
import app.location2.NetworkTasks

class CallbackAdapter(val callback: (Any?) -> Unit, val kind: Int) : (String) -> Unit {
    override fun invoke(error: String) {
        when (kind) {
            0 -> callback(Result.failure<Any?>(DownloadError(error)))
            1 -> NetworkTasks.mainHandler.post(DecodeErrorTask(callback, error, 8))
            else -> NetworkTasks.mainHandler.post(DecodeErrorTask(callback, error, 3))
        }
    }
}
