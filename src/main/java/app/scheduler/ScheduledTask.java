/*
 * Base scheduler task: a Runnable with a mutable submission time and TaskMode, both set by the
 * constructor.
 */
package app.scheduler;

public abstract class ScheduledTask implements Runnable {

    public long submitTime;

    public TaskMode mode;

    public ScheduledTask(long j, TaskMode taskMode) {
        this.submitTime = j;
        this.mode = taskMode;
    }
}
