/*
 * Handles the system back press for the track page. An opened map is closed first. Otherwise the
 * press passes on to the next back handler.
 */
package app.observer

import androidx.activity.OnBackPressedCallback
import app.trail.TrackDetailFragment

/**
 * A page's back-press handler; [kind] 5 is the track page ([target]): back first closes its opened
 * map, and otherwise goes on to the next handler.
 */
class ResultObserver(private val kind: Int, private val target: Any) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val fragment = target as TrackDetailFragment
        if (fragment.expanded) {
            fragment.setExpanded(false, true)
            return
        }
        // Disabling itself before dispatching again keeps the dispatcher from calling this handler
        // in a loop.
        isEnabled = false
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
