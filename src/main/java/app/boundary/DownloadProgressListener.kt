/*
 * Turns Mapbox style-pack and tile-region download progress into one 0–1 figure on the owning
 * manager, then publishes it. The style pack fills the first 35% of the range and the tile region
 * fills the remaining 65%. Each update also calls the manager's publishState.
 */
package app.boundary

import com.mapbox.common.TileRegionLoadProgress
import com.mapbox.common.TileRegionLoadProgressCallback
import com.mapbox.maps.StylePackLoadProgress
import com.mapbox.maps.StylePackLoadProgressCallback

class DownloadProgressListener(private val owner: OfflineTrailManager) :
    TileRegionLoadProgressCallback, StylePackLoadProgressCallback {

    override fun run(styleProg: StylePackLoadProgress) {
        // The required count is floored at 1 so a zero count cannot divide by zero. For example,
        // 20 of 40 resources done gives 0.35 × 0.5 = 0.175, and minOf keeps the result at or below
        // 0.35.
        val req = styleProg.requiredResourceCount.coerceAtLeast(1)
        val base = 0.35 * (styleProg.completedResourceCount.toDouble() / req.toDouble())
        owner.progress = minOf(base, 0.35)
        owner.publishState()
    }

    override fun run(tileProg: TileRegionLoadProgress) {
        val req = tileProg.requiredResourceCount.coerceAtLeast(1)
        // For example, 3 of 4 tile resources done gives 0.35 + 0.65 × 0.75 = 0.8375.
        val frac = tileProg.completedResourceCount.toDouble() / req.toDouble()
        owner.completedSize = tileProg.completedResourceSize
        owner.progress = 0.35 + 0.65 * frac
        owner.publishState()
    }
}
