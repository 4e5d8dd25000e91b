/*
 * Second stage of a trail download, run when the style pack request finishes. On failure it marks
 * the manager DownloadFailed, publishes that, and passes the error to the caller's callback. On
 * success it requests a tile region along the trail's line for the same style. That request
 * reports progress through DownloadProgressListener and its result to TrackAction kind 2 with the
 * same callback.
 */
package app.boundary

import app.track.TrackAction
import com.bumptech.glide.e_2
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.Value
import com.mapbox.common.NetworkRestriction
import com.mapbox.common.TileRegionLoadOptions
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.StylePack
import com.mapbox.maps.StylePackCallback
import com.mapbox.maps.StylePackError
import com.mapbox.maps.TilesetDescriptorOptions

class StylePackDownloadCallback(
    private val owner: OfflineTrailManager,
    private val callback: (Result<Unit>) -> Unit,
    private val points: ArrayList<Point>,
    private val styleUri: String,
    private val trailId: String
) : StylePackCallback {

    override fun run(styleResult: Expected<StylePackError, StylePack>) {
        // A failed style load ends the download here and no tile region is requested. The message
        // falls back to a fixed text when the error is null.
        if (!styleResult.isValue) {
            owner.status = DownloadStatus.DownloadFailed
            owner.publishState()
            val msg = styleResult.error?.toString() ?: "样式加载失败"
            this.callback.invoke(Result.failure(Exception(msg)))
            return
        }

        owner.publishState()
        // The region geometry is the trail's polyline, so only tiles along the path at zooms 12 to
        // 16 are fetched.
        val geometry = LineString.fromLngLats(points)

        val descriptor = TilesetDescriptorOptions.Builder()
            .styleURI(styleUri)
            .minZoom(12.toByte())
            .maxZoom(16.toByte())
            .pixelRatio(
				 e_2.m().resources.displayMetrics.density
			)
            .build()
            .let { owner.offlineManager.createTilesetDescriptor(it) }

        val opts = TileRegionLoadOptions.Builder()
            .geometry(geometry)
            .descriptors(listOf(descriptor))
            .metadata(Value(HashMap<String, Value>().apply { put("trailId", Value(trailId)) }))
            .acceptExpired(false)
            .networkRestriction(NetworkRestriction.NONE)
            .build()

        // The handle goes in regionTask, kept apart from downloadTask, which holds the style pack
        // request; the region is stored under the "_outdoor" region id.
        owner.regionTask = owner.tileStore.loadTileRegion(
            trailId,
            opts,
            DownloadProgressListener(owner)
        ) { TrackAction(2, owner, this.callback).run(it) }
    }
}
