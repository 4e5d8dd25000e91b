/*
 * Handles tile store replies for the offline trail maps. kind picks the branch, and arg carries
 * its data: the saved metadata map, a region id, or a result callback. Each branch updates
 * OfflineTrailManager's saved metadata or download state, then publishes the offline list directly
 * or asks for it to be synced again.
 */
package app.track

import app.boundary.DownloadState
import app.boundary.OfflineTrailInfo
import app.boundary.OfflineTrailManager
import app.boundary.OfflineTrailMeta
import com.mapbox.bindgen.Expected
import com.mapbox.common.TileRegion
import com.mapbox.common.TileRegionError

/**
 * Tile store replies for the offline trail maps. Kind 1 gets every stored region: the saved trail
 * metadata of the regions that are there is kept and published as the offline list. Kind 2 gets a
 * trail's finished region download: the status, the list and the caller's callback (with the region's
 * size) say how it went.
 * Kind 3 gets the region of a trail to remove: the region and its metadata go and the list follows.
 */
class TrackAction(val kind: Int, val owner: OfflineTrailManager, val arg: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun run(result: Expected<TileRegionError, *>) {
        when (kind) {
            1 -> {
                val metaMap = arg as LinkedHashMap<String, OfflineTrailMeta>
                // A failed listing has no value, so it counts as no regions and the saved metadata
                // is cleared.
                val regions = (result.value as List<TileRegion>?).orEmpty()
                val kept = LinkedHashMap<String, OfflineTrailMeta>()
                // Metadata whose region is gone is dropped. A region with no metadata is still
                // listed, with null meta.
                val infos = regions.map { region ->
                    metaMap[region.id]?.let { kept[region.id] = it }
                    OfflineTrailInfo(region.id, metaMap[region.id], region.completedResourceSize)
                }
                owner.saveRegions(kept)
                // postValue hands the list to observers on the main thread, whatever thread this
                // runs on.
                owner.mutableInfos.postValue(infos)
            }
            3 -> {
                val regionId = arg as String
                // The region is removed only if the lookup found it, but its metadata goes either
                // way.
                if (result.isValue) owner.tileStore.removeTileRegion(regionId)
                // Map minus a key gives a new map in the same order. Copying it into a
                // LinkedHashMap gives saveRegions its parameter type.
                owner.saveRegions(LinkedHashMap(owner.loadRegions() - regionId))
                owner.syncTileRegions()
            }
            else -> {
                val callback = arg as (Result<Long>) -> Unit
                // The task handle is cleared whether the download succeeded or failed.
                owner.regionTask = null
                if (result.isValue) {
                    owner.status = DownloadState.Downloaded
                    // Progress is set to complete on success. On failure it stays where the
                    // download stopped.
                    owner.progress = 1.0
                    owner.publishState()
                    owner.syncTileRegions()
                    // The callback's success value is the region's stored bytes.
                    callback(Result.success((result.value as TileRegion).completedResourceSize))
                } else {
                    owner.status = DownloadState.DownloadFailed
                    owner.publishState()
                    // The error's text becomes the failure's message.
                    callback(Result.failure(Exception(result.error.toString())))
                }
            }
        }
    }
}
