/*
 * A no-argument action that pops the back stack of the fragment's parent manager when invoked.
 */
package D4

import androidx.fragment.app.Fragment

/** Leaves [fragment]'s screen: the page under it on the back stack shows again. */
class LeaveScreen(private val fragment: Fragment) : () -> Unit {
    override fun invoke() {
        fragment.parentFragmentManager.popBackStack()
    }
}
