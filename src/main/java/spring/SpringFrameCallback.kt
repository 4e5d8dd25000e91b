/*
 * Each posted callback runs once. frameTimeNanos is unused, and the step runs synchronously on the
 * frame's thread.
 */
package spring

import android.view.Choreographer
import app.tasks.FailureLogTask

/** A frame of the spring loop: kind 0 runs FailureLogTask(4, owner), which steps every motion of the handler. */
class SpringFrameCallback(private val kind: Int, private val owner: Any) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        if (kind == 0) FailureLogTask(4, owner).run()
    }
}
