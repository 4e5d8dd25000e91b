package app.trail2

import app.boundary.TrailSyncEvents
import app.navigate.StateBinder
import kotlinx.coroutines.CoroutineScope

/** Collects trail sync events for as long as the launching scope is active. */
class SyncTrailsCoroutine(
    val fragment: TrailListFragment
) : suspend (CoroutineScope) -> Unit {

    /**
     * Suspends until the scope is cancelled, forwarding each trail sync update to the fragment
     * through StateBinder.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        TrailSyncEvents.updates.collect(StateBinder(5, fragment))
    }
}
