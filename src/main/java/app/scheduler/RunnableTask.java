/*
 * Wraps a Runnable with the submission time and mode held by ScheduledTask; run delegates to it,
 * and toString names it for debugging.
 */
package app.scheduler;

public final class RunnableTask extends ScheduledTask {

    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long j, TaskMode taskMode) {
        super(j, taskMode);
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } finally {
            // Runs even when the runnable threw; a null mode raises NullPointerException here.
            this.mode.getClass();
        }
    }

    @Override
    public final String toString() {
        Runnable runnable = this.runnable;
        // Example output: Task[Foo@1b6d3586, 42, followed by the mode's default Object text, since
        // TaskMode has no toString.
        return "Task[" + runnable.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(runnable)) + ", " + this.submitTime + ", " + this.mode + ']';
    }
}
