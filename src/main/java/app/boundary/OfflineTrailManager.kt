/*
 * Runs offline map downloads for trails and keeps their state. A region id is the trail key plus
 * "_outdoor", and the same id keys a metadata map stored as JSON in the key-value store.
 * startDownload saves the metadata, marks the manager Downloading and publishes zero progress,
 * then loads the outdoor style pack. StylePackDownloadCallback then loads the tile region, while
 * DownloadProgressListener writes progress and completedSize back and calls publishState.
 * Construction queries the tile store's regions at once.
 */
package app.boundary

import app.cronet.ipc.ListUtils
import app.debug.DebugSettings
import app.kvstore.KvStoreHelper
import app.model.Trail
import app.track.TrackAction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mapbox.bindgen.Value
import com.mapbox.common.Cancelable
import com.mapbox.common.TileStore
import com.mapbox.geojson.Point
import com.mapbox.maps.GlyphsRasterizationMode
import com.mapbox.maps.OfflineManager
import com.mapbox.maps.StylePackLoadOptions
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

class OfflineTrailManager() {
    /**
     * Serializes the whole region-id → metadata map, which is stored as a single JSON string.
     */
    private val mapSerializer = MapSerializer(String.serializer(), OfflineTrailMeta.serializer())

    private val mutableState = MutableLiveData<DownloadProgress>()
    val state: LiveData<DownloadProgress> = mutableState

    internal val mutableInfos = MutableLiveData<Any>(emptyList<OfflineTrailInfo>())
    val infos: LiveData<Any> = mutableInfos

    val offlineManager: OfflineManager = OfflineManager()

    @JvmField
    val tileStore: TileStore = TileStore.create()

    var status: DownloadStatus = DownloadStatus.NotDetermined

    @JvmField
    var currentRegionId: String = ""

    var progress: Double = 0.0

    var completedSize: Long = 0

    var totalSize: Long = 0

    var downloadTask: Cancelable? = null
    var regionTask: Cancelable? = null

    /**
     * Runs on construction, so the first getInstance call already starts the asynchronous tile
     * store query.
     */
    init {
        syncTileRegions()
    }

    /**
     * A missing stored entry and text that fails to decode both give an empty map, so bad stored
     * data reads as no saved regions.
     */
    fun loadRegions(): Map<String, OfflineTrailMeta> {
        val raw = ListUtils.cacheKey("OfflineMap", "List") ?: return emptyMap()
        return try {
            DebugSettings.json.decodeFromString(mapSerializer, raw)
        } catch (_: Exception) {
            emptyMap()
        }
    }

    fun syncTileRegions() {
        // The map is copied into a LinkedHashMap, which the callback can change while keeping the
        // stored order.
        val metaMap = LinkedHashMap(loadRegions())

        // The tile store answers through a callback; the region list and the metadata map go to
        // TrackAction kind 1.
        this.tileStore.getAllTileRegions { TrackAction(1, this, metaMap).run(it) }
    }

    /**
     * Replaces the whole stored list, so callers load the full map, change it and save all of it.
     */
    fun saveRegions(map: LinkedHashMap<String, OfflineTrailMeta>) {
        val encoded = DebugSettings.json.encodeToString(mapSerializer, map)
        KvStoreHelper.getInstance().putString("OfflineMap", "List", encoded)
    }

    /**
     * Snapshot of the fields that startDownload and the progress listener set. LiveData's value
     * setter must run on the main thread.
     */
    fun publishState() {
        mutableState.value = DownloadProgress(
            downloadId = currentRegionId,
            progress = progress,
            status = status,
            completedBytes = completedSize,
            totalBytes = totalSize
        )
    }

    /** The trail the detail page shows: the state speaks of its region ("<key>_outdoor") unless a download runs. */
    fun setCurrentTrail(trail: Trail) {
        // While a download runs, the id stays on that download, so published progress keeps naming
        // it.
        if (status == DownloadStatus.Downloading) return
        currentRegionId = if (trail.key.endsWith("_outdoor")) trail.key else trail.key + "_outdoor"
    }

    companion object {
        @Volatile
        @JvmField
        var instance: OfflineTrailManager? = null

        /**
         * Double-checked locking: the volatile field is read again inside the lock so only one
         * instance is created.
         */
        fun getInstance(): OfflineTrailManager =
            instance ?: synchronized(this) {
                instance ?: OfflineTrailManager().also { instance = it }
            }

        @JvmStatic
        fun startDownload(manager: OfflineTrailManager, trail: Trail, callback: (Result<Unit>) -> Unit) {
            // Fewer than two coordinates fail before any metadata is stored.
            if (trail.coordinates.size < 2) {
                callback.invoke(Result.failure(Exception("轨迹点不足")))
                return
            }
            var regionId = trail.key
            if (!regionId.endsWith("_outdoor")) {
                regionId += "_outdoor"
            }

            // The current time in milliseconds is passed to OfflineTrailMeta.fromTrail with the
            // trail.
            val lang = System.currentTimeMillis()
            // The suffix was just ensured, so this strips it. For example, key "abc" gives region
            // "abc_outdoor" and trail id "abc".
            val trailId = if (regionId.endsWith("_outdoor")) {
                regionId.removeSuffix("_outdoor")
            } else {
                regionId
            }
            // The metadata is saved before the busy check below, so a call rejected because a
            // download is running still writes its entry.
            val map = LinkedHashMap(manager.loadRegions())
            val meta = OfflineTrailMeta.fromTrail(trailId, trail, lang)
            map[regionId] = meta
            manager.saveRegions(map)

            val points = trail.coordinates.map { Point.fromLngLat(it.longitude, it.latitude, it.altitude) } as ArrayList<Point>
            if (manager.status == DownloadStatus.Downloading) {
                callback.invoke(Result.failure(Exception("已有下载在进行")))
                return
            }

            if (points.size < 2) {
                callback.invoke(Result.failure(Exception("轨迹点不足")))
                return
            }

            // State is reset and published before the style pack request, so observers see zero
            // progress for the new region first.
            manager.currentRegionId = regionId
            val downloading = DownloadStatus.Downloading
            manager.status = downloading
            manager.progress = 0.0
            manager.completedSize = 0
            manager.totalSize = 0
            manager.publishState()

            // The metadata attached to the style pack names the region and the style.
            val metadata = Value(HashMap<String, Value>().apply {
                put("trailId", Value(regionId))
                put("style", Value("outdoor"))
            })

            val loadOpts = StylePackLoadOptions.Builder()
                .glyphsRasterizationMode(GlyphsRasterizationMode.IDEOGRAPHS_RASTERIZED_LOCALLY)
                .metadata(metadata)
                .build()

            val style = "mapbox://styles/mapbox/outdoors-v12"
            // The returned handle is kept in downloadTask. Completion goes to
            // StylePackDownloadCallback, which starts the tile region load.
            manager.downloadTask = manager.offlineManager.loadStylePack(
                style,
                loadOpts,
                DownloadProgressListener(manager),
                StylePackDownloadCallback(manager, callback, points, style, regionId)
            )
        }

        @JvmStatic
        fun removeTrailRegion(manager: OfflineTrailManager, trail: Trail) {
            var regionID = trail.key
            if (!regionID.endsWith("_outdoor")) {
                regionID += "_outdoor"
            }
            // The lookup answers through a callback; TrackAction kind 3 receives the result with
            // the manager and region id.
            manager.tileStore.getTileRegion(regionID) { TrackAction(3, manager, regionID).run(it) }
        }
    }
}
