package semaphore

/** A waiter of the lock, with the [owner] it locks for. */
internal class StorageUtils(@JvmField val owner: Any?)
