/*
 * A suspending block that calls the owner's loadPackages and ignores the scope it receives.
 */
package app.trail

import kotlinx.coroutines.CoroutineScope

class TrailSyncCoroutine(val owner: FootprintViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        owner.loadPackages()
    }
}
