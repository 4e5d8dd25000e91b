package app.trail

import com.mapbox.geojson.Feature
import app.geo.TrbdReader
import app.model.VisitedCity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the feature for a region and hands it to the view model on the main thread.
 */
internal class FeatureFetchJob(
    private val source: TrbdReader,
    private val key: String,
    private val request: VisitedCity,
    private val requestId: Int,
    private val viewModel: FootprintViewModel
) {
    suspend fun run() {
        // Uses the highest available level of detail, capped at 2 and never below 0.
        val targetLod = (source.lodCount - 1).coerceIn(0, 2)
        // Any failure while building, including errors, becomes a null feature, which clears the
        // selection.
        val feature: Feature? = try {
            source.feature(targetLod, key, request.name)
        } catch (e: Throwable) {
            null
        }
        withContext(Dispatchers.Main) { FeatureSetJob(requestId, viewModel, feature).run() }
    }
}
