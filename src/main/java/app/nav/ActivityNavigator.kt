/*
 * Pops the activity's fragment back stack: popBackStackImmediate pops before returning,
 * popBackStack only queues the pop, and an empty stack stays as it is.
 */
package app.nav

import androidx.fragment.app.FragmentActivity

/** Page navigation inside an activity's fragment stack. */
object ActivityNavigator {
    /** Leaves the top page: pops it from the back stack, at once when [immediate] is set. */
    @JvmStatic
    fun goBack(activity: FragmentActivity, immediate: Boolean) {
        val fragmentManager = activity.supportFragmentManager
        if (immediate) fragmentManager.popBackStackImmediate() else fragmentManager.popBackStack()
    }
}
