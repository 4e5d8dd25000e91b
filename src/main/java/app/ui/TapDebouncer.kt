package app.ui

import android.view.View
import app.boundary.TrailStore
import app.trail.EditTrackFragment

/**
 * The track editor's buttons; [kind] picks the action on [owner]: 0 goes back, 1 saves the edited
 * trail and goes back, 2 deletes the points before the selected one, 3 the selected point, 4 the
 * points after it, any other value undoes the last edit. A touch listener (TouchHandler 0) can set
 * [armed] for a release that follows the previous one within 300 ms, so a repeated tap does
 * nothing.
 */
class TapDebouncer(private val owner: Any, private val kind: Int) : View.OnClickListener {
    /** While set, [dispatch] does nothing. */
    var armed = false

    /** Uptime (ms) of the last release the touch listener handled. */
    var lastTapTime = 0L

    override fun onClick(view: View) = dispatch()

    fun dispatch() {
        if (armed) return
        val fragment = owner as EditTrackFragment
        val viewModel = fragment.viewModel
        val selected = viewModel.selectedIndex
        when (kind) {
            0 -> fragment.parentFragmentManager.popBackStack()
            1 -> {
                TrailStore.instance.saveTrail(viewModel.trail)
                fragment.parentFragmentManager.popBackStack()
            }
            // The new selection is the point that ends up where the kept part meets the cut.
            2 -> if (selected != null) viewModel.removeLap { points -> points.subList(0, selected).clear(); 0 }
            3 -> if (selected != null) viewModel.removeLap { points -> points.removeAt(selected); minOf(selected, points.lastIndex) }
            4 -> if (selected != null) viewModel.removeLap { points -> points.subList(selected + 1, points.size).clear(); selected }
            else -> {
                if (viewModel.locked) return
                val snapshot = viewModel.history.removeLastOrNull() ?: return
                viewModel.trail.coordinates = ArrayList(snapshot.coordinates)
                viewModel.selectedIndex = snapshot.selectedIndex
                viewModel.recalculateStats()
                viewModel.revision++
                viewModel.publishState()
            }
        }
    }
}
