/*
 * Converts the visited-city list into feature collections using the counter's current value. It
 * then switches to the main dispatcher and applies the features through FeatureCollectionUpdate,
 * which discards them when the index or trail id is stale.
 */
package app.trail

import app.model.VisitedCity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeatureLoadJob(
    private val viewModel: FootprintViewModel,
    private val list: ArrayList<VisitedCity>,
    private val counter: Ref.IntRef,
    private val index: Int,
    private val trailId: String
) {
    suspend fun run() {
        val sdkCollections = viewModel.toFeatureCollections(
            list, counter.element, false
        )
        withContext(Dispatchers.Main) { FeatureCollectionUpdate(index, viewModel, trailId, sdkCollections.features).run() }
    }
}
