package app.trail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the first page of feature collections on the calling dispatcher, then hands it to the
 * listener on the main thread.
 */
class PageLoadCoroutine(
    private val viewModel: FootprintViewModel,
    private val items: List<Any?>,
    private val listener: PageListener
) {
    /**
     * Only the delivery of the page runs on Main; toFeatureCollections runs wherever this is
     * called from.
     */
    suspend fun load() {
        val page = FootprintViewModel.toFeatureCollections(viewModel, items, 0, true)
        withContext(Dispatchers.Main) { loadPage(viewModel, listener, page) }
    }
}
