/*
 * Runs tasks one after another on another executor, handing it only one wrapped task at a time.
 */
package executor

import app.track.actions.ActionRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * Runs the tasks given to it one at a time, in order, on [executor]: each task is wrapped as
 * ActionRunnable(8, this, task), which schedules the next one when it ends, even when it throws.
 */
class Lock(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(ActionRunnable(8, this, command))
        if (active == null) scheduleNext()
    }

    @Synchronized
    fun scheduleNext() {
        // poll returns null on an empty queue, which leaves active null and stops the chain until
        // the next execute.
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
