/*
 * Turns a tile store lookup for one region into the caller's two-argument callback, so the caller
 * never sees the SDK types.
 */
package app.observer

import com.mapbox.bindgen.Expected
import com.mapbox.common.TileRegion
import com.mapbox.common.TileRegionError
import com.mapbox.common.TileRegionCallback as StoreCallback

/**
 * Reports a tile-region lookup to [listener] as (downloaded, stored bytes): downloaded when the
 * region exists with all its resources; a missing region gives (false, 0).
 */
class TileRegionCallback(private val listener: (Any?, Any?) -> Any?) : StoreCallback {
    override fun run(region: Expected<TileRegionError, TileRegion>) {
        val value = region.value
        // Complete only when every required resource is stored. For example, 120 of 120 gives true
        // and 119 of 120 gives false. An error reply has no value, so it gives false.
        val complete = value != null && value.completedResourceCount >= value.requiredResourceCount
        listener(complete, value?.completedResourceSize ?: 0L)
    }
}
