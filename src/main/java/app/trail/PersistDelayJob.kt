/*
 * Waits delaySeconds and then, if the manager is enabled and holds a profile, launches a
 * SessionRefreshCoroutine for it in the manager's scope before calling startAutoSave.
 */
package app.trail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PersistDelayJob(private val delaySeconds: Int, private val controller: AutoSaveManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = persist()

    suspend fun persist() {
        delay((delaySeconds * 1000).toLong())
        val manager = controller

        // A disabled manager ends the run here, so neither the launch nor the startAutoSave call
        // happens.
        if (!manager.enabled) return

        val task = manager.profile
        if (task == null) {
            println("No object to persist.")
        } else {
            val state = SessionRefreshCoroutine(task, null)
            @Suppress("UNCHECKED_CAST")
            manager.scope.launch(block = state as suspend CoroutineScope.() -> Unit)
        }

        manager.startAutoSave()
    }
}
