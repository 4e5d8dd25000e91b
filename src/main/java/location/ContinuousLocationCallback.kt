/*
 * Shows failed results to the user and ignores successes.
 */
package location

import com.bumptech.glide.d_2

/**
 * Result callback (ok, message) of a request or a start-up step; [kind] says whose (8: deleting a
 * trail list, 9: starting text-to-speech). A failure's message is shown to the user.
 */
class ContinuousLocationCallback(val kind: Int) : (Boolean, String?) -> Unit {
    override fun invoke(ok: Boolean, message: String?) {
        // A failure with a null or empty message shows nothing.
        if (!ok && !message.isNullOrEmpty()) d_2.I(message)
    }
}
