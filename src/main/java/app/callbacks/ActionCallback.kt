package app.callbacks

import androidx.fragment.app.DialogFragment
import app.update.DispatchTask

/**
 * A dialog or sheet button's action; [kind] selects it: 13 sets the route planner's activity type
 * ([target] the planner, [arg] the type), 18 closes the dialog [target].
 */
class ActionCallback(
    private val kind: Int,
    private val target: Any?,
    private val arg: Any? = null,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            13 -> DispatchTask(13, target, arg).invoke()
            else -> (target as DialogFragment).dismiss()
        }
    }
}
