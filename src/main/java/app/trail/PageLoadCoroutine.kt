/*
 * Converts a list of visited cities into one page of map features on the calling dispatcher. It
 * then switches to the main dispatcher to publish the page into the view model's state.
 */
package app.trail

import app.model.VisitedCity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PageLoadCoroutine(
    private val viewModel: FootprintViewModel,
    private val items: List<Any?>,
    private val listener: ScopeType
) {
    suspend fun load() {
        // The cast is unchecked, so an element that is not a VisitedCity only fails, with a
        // ClassCastException, when the conversion reads it.
        @Suppress("UNCHECKED_CAST")
        val page = viewModel.toFeatureCollections(items as List<VisitedCity>, 0, true)
        withContext(Dispatchers.Main) {
            // The page is applied only while the scope it was built for is still shown.
            val state = viewModel.mutableState.value
            if (state?.selectedScope == listener) {
                viewModel.mutableState.value = state.copy(
                    overviewFeatures = page.features,
                    labelFeatures = page.labels,
                    fallbackCities = page.missing
                )
            }
        }
    }
}
