/*
 * When invoked, runs one of three fixed button actions, chosen by kind.
 */
package app.callbacks

import androidx.fragment.app.DialogFragment
import app.res.StringResources
import app.update.DispatchTask
import com.bumptech.glide.d_2
import com.velvefen.hikely.R

/**
 * A dialog or sheet button's action; [kind] selects it: 13 sets the route planner's activity type
 * ([target] the planner, [arg] the type), 18 closes the dialog [target], 27 tells that feedback was sent.
 */
class ActionCallback(
    private val kind: Int,
    private val target: Any? = null,
    private val arg: Any? = null,
) : () -> Unit {
    override fun invoke() {
        // Any kind other than 13 or 27 casts target to DialogFragment and dismisses it, so target
        // must be one.
        when (kind) {
            // Passes the same target and argument on to DispatchTask.
            13 -> DispatchTask(13, target, arg).invoke()
            // Ignores target and arg and passes the feedback_sent text to d_2.K.
            27 -> d_2.K(StringResources.getString(R.string.feedback_sent))
            else -> (target as DialogFragment).dismiss()
        }
    }
}
