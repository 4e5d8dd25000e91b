/*
 * Resumes a suspended Continuation<Long> from a callback. Kind 0 delivers the value as a Long, and
 * any other kind throws an IllegalStateException whose message is the value.
 */
package app.boundary

import app.callbacks.Callback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ResumeCallback(
    private val kind: Int,
    private val continuation: Continuation<Long>
) : Callback {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> continuation.resume((value as Number).toLong())
            else -> continuation.resumeWithException(IllegalStateException(value as String))
        }
    }
}
