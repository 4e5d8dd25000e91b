/*
 * Whatever the kind, it clears the editor's loading flag, runs FailureLogTask kind 21 on it and
 * passes any non-empty string message to d_2.K.
 */
package app.trail

import app.tasks.FailureLogTask
import com.bumptech.glide.d_2

/**
 * The profile save has an answer: the editor leaves its loading state and shows the message; kind 0
 * (saved) then closes the editor, any other kind (failed) leaves it open to try again.
 */
class ErrorMessageHandler(val fragment: EditUserInfoFragment, val kind: Int) : (Any?) -> Unit {
    override fun invoke(message: Any?) {
        fragment.loaded = false
        FailureLogTask(21, fragment).run()
        if (message is String && message.isNotEmpty()) d_2.K(message)
        // The isAdded check keeps popBackStack from running on a detached fragment.
        if (kind == 0 && fragment.isAdded) fragment.parentFragmentManager.popBackStack()
    }
}
