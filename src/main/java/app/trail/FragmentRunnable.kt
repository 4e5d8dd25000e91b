/*
 * Pops the page's back stack only while the fragment is attached, so a page that is already gone
 * is left alone.
 */
package app.trail

import androidx.fragment.app.Fragment

/** Work posted for a page after an event (kind 1: the trail was deleted, so its page closes). */
class FragmentRunnable(private val fragment: Fragment, private val kind: Int) : Runnable {
    override fun run() {
        if (fragment.isAdded) fragment.parentFragmentManager.popBackStack()
    }
}
