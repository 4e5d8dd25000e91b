/*
 * Reads Expected.value, which is null on an error, so an error reports (false, 0). A region counts
 * as downloaded once its completed resources reach the required count, for example 120 of 120.
 */
package compat

import com.mapbox.bindgen.Expected
import com.mapbox.common.TileRegion
import com.mapbox.common.TileRegionCallback
import com.mapbox.common.TileRegionError

/**
 * Hands a tile region lookup to [callback] as (downloaded, size): whether the region exists with
 * all its tiles loaded, and the bytes loaded so far (0 when there is no region).
 */
class TileRegionCallbackAdapter(val callback: (Any?, Any?) -> Unit) : TileRegionCallback {
    override fun run(region: Expected<TileRegionError, TileRegion>) {
        val value = region.value
        val downloaded = value != null && value.completedResourceCount >= value.requiredResourceCount
        callback(downloaded, value?.completedResourceSize ?: 0L)
    }
}
