/*
 * Coalesces settle requests: each call records the newest target, and a frame task is posted only
 * while none is pending.
 */
package sheet

import android.view.View
import app.tasks.FailureLogTask

/**
 * Moves a side sheet towards [targetState] one animation frame at a time: settleTo posts
 * FailureLogTask(15, settler) on the sheet's view, at most once per frame ([posted]).
 */
class SheetSettler(val behavior: Any, private val view: View) {
    var targetState = 0
    var posted = false

    fun settleTo(state: Int) {
        targetState = state
        if (!posted) {
            // postOnAnimation runs the task on the next animation frame.
            view.postOnAnimation(FailureLogTask(15, this))
            posted = true
        }
    }
}
