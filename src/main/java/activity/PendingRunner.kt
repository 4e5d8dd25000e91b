package activity

/** Holds one task to run later; FailureLogTask(7, runner) runs it once and then clears it. */
class PendingRunner(var pendingTask: Runnable? = null)
