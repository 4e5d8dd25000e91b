package app.ui

import android.os.SystemClock
import android.view.View
import androidx.lifecycle.viewModelScope
import app.trail.EditTrackFragment
import app.trail.trailSyncTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The edit-track page's buttons: a tap within 300 ms of the previous one is dropped. [action] picks the
 * button: 0 back, 1 save, 2 delete the points before the selected one, 3 delete the selected point,
 * 4 delete the points after it, 5 undo the last edit.
 */
class TapDebouncer(private val fragment: EditTrackFragment, private val action: Int) : View.OnClickListener {
    /** Set right after a tap went through; a tap is let through only while it is clear. */
    var armed = false
    var lastTapTime = 0L

    override fun onClick(v: View) {
        if (SystemClock.uptimeMillis() - lastTapTime !in 0L..300L) armed = false
        dispatch()
        armed = true
        lastTapTime = SystemClock.uptimeMillis()
    }

    fun dispatch() {
        if (armed) return
        val viewModel = fragment.viewModel
        when (action) {
            0 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            1 -> {
                // Edits are locked while the trail is saved; the save's outcome unlocks them.
                if (viewModel.locked) return
                viewModel.locked = true
                viewModel.publishState()
                viewModel.viewModelScope.launch(Dispatchers.IO) { trailSyncTask(viewModel) }
            }
            2, 3, 4 -> {
                val selected = viewModel.selectedIndex ?: return
                viewModel.removeLap { points ->
                    when (action) {
                        2 -> points.subList(0, selected).clear()
                        3 -> points.removeAt(selected)
                        else -> points.subList(selected + 1, points.size).clear()
                    }
                    // The selection stays on the same point, which is the first one after a delete before.
                    if (action == 2) 0 else selected.coerceAtMost(points.lastIndex)
                }
            }
            else -> {
                if (viewModel.locked || viewModel.history.isEmpty()) return
                val snapshot = viewModel.history.removeAt(viewModel.history.lastIndex)
                viewModel.trail.coordinates = ArrayList(snapshot.coordinates)
                viewModel.selectedIndex = snapshot.selectedIndex
                viewModel.recalculateStats()
                viewModel.revision++
                viewModel.publishState()
            }
        }
    }
}
