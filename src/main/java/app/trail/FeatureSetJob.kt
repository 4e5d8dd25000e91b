/*
 * Wraps an optional feature into the selection collection, where a null feature gives an empty
 * collection. Results from superseded requests are dropped, and a null state stays null.
 */
package app.trail

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection

class FeatureSetJob(
    private val requestId: Int,
    private val viewModel: FootprintViewModel,
    private val feature: Feature?
) {
    suspend fun run() {
        if (requestId != viewModel.requestSerial) return
        val value = viewModel.mutableState.value?.let { currentState ->
            val list = feature?.let { listOf(it) } ?: emptyList()
            val collection = FeatureCollection.fromFeatures(list)
            currentState.copy(selectedFeatures = collection)
        }
        viewModel.mutableState.value = value
    }
}
