package semaphore

/** One segment of a semaphore's queue of waiters: its [id], the segment before it, and how many references hold it. */
internal class UpgradeCallback(val id: Long, val prev: UpgradeCallback?, var pointers: Int)
