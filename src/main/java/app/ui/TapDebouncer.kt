/*
 * Maps each editor button kind to a TrackActionListener action and runs that action against the
 * fragment's view, unless armed is set.
 */
package app.ui

import android.view.View
import app.trail.EditTrackFragment
import app.trail.TrackActionListener

/**
 * The track editor's buttons; [kind] picks the action of [owner]'s TrackActionListener: 0 goes
 * back, 1 saves the edited trail (on the device, or at the backend for a published one), 2 deletes
 * the points before the selected one, 3 the selected point, 4 the points after it, 5 undoes the
 * last edit. A touch listener (TouchHandler 0) can set
 * [armed] for a release that follows the previous one within 300 ms, so a repeated tap does
 * nothing.
 */
class TapDebouncer(private val owner: Any, private val kind: Int) : View.OnClickListener {
    /** While set, [dispatch] does nothing. */
    var armed = false

    /** Uptime (ms) of the last release the touch listener handled. */
    var lastTapTime = 0L

    override fun onClick(view: View) = dispatch()

    /**
     * kind indexes the table: kind 2, delete before, runs TrackActionListener action 5. A kind
     * outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    fun dispatch() {
        // Checked before the cast, so a suppressed tap never touches owner.
        if (armed) return
        // owner has to be an EditTrackFragment; anything else throws ClassCastException here.
        val fragment = owner as EditTrackFragment
        // The editor's actions: back, save (on the device or uploaded), delete before, at and
        // after the selected point, undo
        TrackActionListener(fragment, intArrayOf(2, 3, 5, 0, 1, 4)[kind]).onClick(fragment.requireView())
    }
}
