// Stands in for Mapbox's map SDK (renderer): the tile store. A tile region's load counts the
// tiles that cover the region's geometry at each zoom of its descriptors (nothing is fetched),
// reports progress per tile and its completion on the main thread, and the store keeps the
// loaded regions for this process.
package com.mapbox.common

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Geometry
import com.mapbox.maps.TilesetDescriptor
import com.mapbox.turf.TurfMeasurement
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

enum class NetworkRestriction { NONE }

class TileRegionLoadOptions private constructor(
    val geometry: Geometry?,
    val descriptors: List<TilesetDescriptor>,
    val metadata: Value?,
) {
    class Builder {
        private var geometry: Geometry? = null
        private var descriptors: List<TilesetDescriptor> = emptyList()
        private var metadata: Value? = null
        fun geometry(geometry: Geometry?) = apply { this.geometry = geometry }
        fun descriptors(descriptors: List<TilesetDescriptor>) = apply { this.descriptors = descriptors }
        fun metadata(metadata: Value?) = apply { this.metadata = metadata }
        /**
         * Ignored in this stub, unlike Mapbox's builder, which stores whether expired tiles count
         * as loaded.
         */
        fun acceptExpired(accept: Boolean) = this
        /**
         * Ignored here, unlike Mapbox's builder, which stores the restriction in the options.
         */
        fun networkRestriction(restriction: NetworkRestriction) = this
        fun build() = TileRegionLoadOptions(geometry, descriptors, metadata)
    }
}

class TileRegionLoadProgress(val completedResourceCount: Long, val completedResourceSize: Long, val requiredResourceCount: Long)

class TileRegion(val id: String, val completedResourceCount: Long, val completedResourceSize: Long, val requiredResourceCount: Long, val metadata: Value?)

class TileRegionError(val message: String) {
    override fun toString() = message
}

fun interface TileRegionLoadProgressCallback {
    fun run(progress: TileRegionLoadProgress)
}

fun interface TileRegionCallback {
    fun run(region: Expected<TileRegionError, TileRegion>)
}

fun interface TileRegionsCallback {
    fun run(regions: Expected<TileRegionError, List<TileRegion>>)
}

class TileStore private constructor() {
    private val regions = LinkedHashMap<String, TileRegion>()
    private val handler = Handler(Looper.getMainLooper())

    fun loadTileRegion(
        id: String,
        options: TileRegionLoadOptions,
        progressCallback: TileRegionLoadProgressCallback,
        callback: TileRegionCallback,
    ): Cancelable {
        var canceled = false
        handler.post {
            val geometry = options.geometry
            if (geometry == null) {
                callback.run(Expected.ofError(TileRegionError("Tile region $id has no geometry")))
                return@post
            }
            val required = options.descriptors.sumOf { tileCount(geometry, it.minZoom, it.maxZoom) }
            for (done in 1..required) {
                if (canceled) break
                progressCallback.run(TileRegionLoadProgress(done, 0, required))
            }
            if (canceled) {
                callback.run(Expected.ofError(TileRegionError("Tile region $id load canceled")))
                return@post
            }
            // The completed size is always 0 here, while Mapbox reports the bytes of the tiles it
            // stored.
            val region = TileRegion(id, required, 0, required, options.metadata)
            regions[id] = region
            callback.run(Expected.ofValue(region))
        }
        return Cancelable { canceled = true }
    }

    fun removeTileRegion(id: String) {
        regions.remove(id)
    }

    fun removeTileRegion(id: String, callback: TileRegionCallback) {
        handler.post {
            val region = regions.remove(id)
            callback.run(if (region != null) Expected.ofValue(region) else Expected.ofError(TileRegionError("Tile region $id not found")))
        }
    }

    fun getAllTileRegions(callback: TileRegionsCallback) {
        handler.post { callback.run(Expected.ofValue(regions.values.toList())) }
    }

    fun getTileRegion(id: String, callback: TileRegionCallback) {
        handler.post {
            val region = regions[id]
            callback.run(if (region != null) Expected.ofValue(region) else Expected.ofError(TileRegionError("Tile region $id not found")))
        }
    }

    companion object {
        private val instance by lazy { TileStore() }

        @JvmStatic
        fun create() = instance

        /** Number of tiles covering the bounding box of [geometry] over zooms [minZoom] to [maxZoom]. */
        private fun tileCount(geometry: Geometry, minZoom: Int, maxZoom: Int): Long {
            val bbox = TurfMeasurement.bbox(geometry)
            return (minZoom..maxZoom).sumOf { z ->
                val n = 1 shl z
                fun x(lng: Double) = floor((lng + 180) / 360 * n).toLong().coerceIn(0, n - 1L)
                fun y(lat: Double): Long {
                    val r = Math.toRadians(lat)
                    return floor((1 - ln(tan(r) + 1 / Math.cos(r)) / PI) / 2 * n).toLong().coerceIn(0, n - 1L)
                }
                (x(bbox[2]) - x(bbox[0]) + 1) * (y(bbox[1]) - y(bbox[3]) + 1)
            }
        }
    }
}
