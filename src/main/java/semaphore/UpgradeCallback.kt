package semaphore

import java.util.concurrent.atomic.AtomicInteger

/** One segment of a semaphore's waiter queue: its [id], the segment before it and a count of pointers to it. */
internal class UpgradeCallback(@JvmField val id: Long, @JvmField var prev: UpgradeCallback?, pointers: Int) {
    @JvmField
    val pointers = AtomicInteger(pointers)
}
