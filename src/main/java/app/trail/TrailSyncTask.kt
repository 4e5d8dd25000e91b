package app.trail

import app.boundary.TrailStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Old trail files are cleared before the save; any failure, including in the clear, reaches
 * onSaveFailed on the main thread.
 */
suspend fun trailSyncTask(viewModel: TrailViewModel) {
    try {
        TrailViewModel.clearTrailFiles(viewModel)
        TrailStore.instance.saveTrail(viewModel.copyTrail(viewModel.trail))
        withContext(Dispatchers.Main) { viewModel.onTrailSaved() }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { viewModel.onSaveFailed(e) }
    }
}
