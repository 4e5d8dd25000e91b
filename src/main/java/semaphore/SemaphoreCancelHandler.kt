package semaphore

/**
 * Runs when a waiting continuation is cancelled: gives the permit back,
 * and for any kind other than 0 clears the recorded owner first.
 */
internal class SemaphoreCancelHandler(private val segment: PermissionResultListener, private val owner: StorageUtils, private val kind: Int) : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) = when (kind) {
        0 -> {
            segment.release(null)
        }

        else -> {
            // The owner is cleared before the release, so code woken by the release never sees the
            // stale owner.
            PermissionResultListener.ownerUpdater.set(segment, null)
            segment.release(null)
        }
    }
}
