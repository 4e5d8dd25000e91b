/*
 * Registered as enabled (true is passed to OnBackPressedCallback), so while registered it takes
 * every back press and pops the owner's parent fragment manager back stack.
 */
package compat

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/** Back on a pushed page (kind 6: the trail detail page): the page leaves the back stack. */
class BackCallback(val kind: Int, val owner: Fragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        owner.parentFragmentManager.popBackStack()
    }
}
