/*
 * Only a failure reaches callback; a success is handled wholly through the manager, and kind is
 * not read here.
 */
package com.mapbox.maps

import app.boundary.OfflineTrailManager
import com.mapbox.bindgen.Expected
import com.mapbox.common.TileRegion
import com.mapbox.common.TileRegionCallback
import com.mapbox.common.TileRegionError

/**
 * The tile store's reply to removing the offline map of [regionId] (kind 2): once removed, the
 * region's saved metadata goes and the list is read again; a failure goes to [callback] as an
 * exception.
 */
class RegionRemovedCallback(
    val manager: OfflineTrailManager,
    val regionId: String,
    val callback: (Any?) -> Unit,
    val kind: Int,
) : TileRegionCallback {
    override fun run(region: Expected<TileRegionError, TileRegion>) {
        if (region.isValue) {
            // minus builds a copy without regionId, so an unknown id changes nothing; the reduced
            // metadata is saved before syncTileRegions runs.
            manager.saveRegions(LinkedHashMap(manager.loadRegions() - regionId))
            manager.syncTileRegions()
        } else {
            callback(Exception(region.error.toString()))
        }
    }
}
