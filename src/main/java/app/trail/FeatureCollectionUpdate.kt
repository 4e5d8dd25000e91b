/*
 * Applies loaded overview features to the view model state on the main thread. The result is
 * dropped if a newer load has started or the region has changed.
 */
package app.trail

import com.mapbox.geojson.FeatureCollection

class FeatureCollectionUpdate(
    private val requestId: Int,
    private val viewModel: FootprintViewModel,
    private val trailId: String,
    private val features: FeatureCollection
) : Runnable {
    override fun run() {
        if (requestId != viewModel.loadGeneration || trailId != viewModel.currentRegionId) return
        viewModel.mutableState.value = viewModel.mutableState.value?.copy(overviewFeatures = features)
    }
}
