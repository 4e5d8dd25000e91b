/*
 * Passes every failed request's message, at error level, on to d_2.J.
 */
package app.trail

import app.map2.LogLevel
import com.bumptech.glide.d_2

/** Told the message of a request that failed; [kind] 2 (sending feedback) shows it as an error. */
class FailureCallback(private val kind: Int) : (String) -> Unit {
    override fun invoke(message: String) {
        d_2.J(LogLevel.Error, message)
    }
}
