package app.trail

import app.boundary.TrailStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Old trail files are cleared before the save; any failure, including in the clear, reaches
 * onSaveFailed on the main thread.
 */
suspend fun trailSyncTask(viewModel: TrailViewModel) {
    try {
        viewModel.trail.deleteTrailFiles()
        // The store publishes its list as it saves, which only the main thread may do
        withContext(Dispatchers.Main) {
            TrailStore.instance.saveTrail(viewModel.run { trail.deepCopy() })
        }
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, SwitchToLocalCoroutine(viewModel, null) as suspend CoroutineScope.() -> Unit)
    } catch (e: Exception) {
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, ShowErrorCoroutine(viewModel, e, null) as suspend CoroutineScope.() -> Unit)
    }
}
