/*
 * permits starts at one free permit. The owner sits in a volatile field so that ownerUpdater can
 * swap it atomically.
 */
package semaphore

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A one-permit lock that records its [owner]; [release] gives the permit back. */
internal class PermissionResultListener {
    @Volatile
    @JvmField
    var owner: Any? = null

    private val permits = AtomicInteger(1)

    /** Clears the owner and returns the permit. */
    fun release(owner: Any?) {
        // The owner is cleared before the permit returns, so a clear can never wipe the owner of
        // the next holder.
        ownerUpdater.set(this, null)
        permits.incrementAndGet()
    }

    companion object {
        /**
         * newUpdater needs a volatile field named exactly owner; renaming the field makes it fail
         * when the class loads.
         */
        @JvmField
        val ownerUpdater: AtomicReferenceFieldUpdater<PermissionResultListener, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(PermissionResultListener::class.java, Any::class.java, "owner")
    }
}
