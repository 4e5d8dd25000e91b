/*
 * Models one trail as JSON exchanged with the backend and stored trail files, and derives what
 * screens show from it: titles, dates, distance and pace text, image and track URLs, a
 * per-kilometre lap split, and a locally rendered map cover for trails without a backend id.
 * Reading localMapCover schedules renderTrackMap on a background thread. The trail's
 * generationQueue is the lock, and isGeneratingMapCover is the flag that allows only one render at
 * a time. The renderer clears that flag and notifies TrailStore when its output file exists. Lap
 * splits are cached in memory and in a key-value store, keyed by id or hash.
 */
package app.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.location.Location
import android.util.Log
import app.R
import app.boundary.TrailStore
import app.util.NumberUtils
import app.geo.GeoBounds
import app.geo.Coordinate as LatLng
import app.geo.SatelliteTileSource
import app.geo.TileGrid as TileRequest
import app.kvstore.KvStoreHelper
import app.location2.CipherHelper
import app.location2.DirHelper
import app.cronet.ipc.ListUtils.cacheKey as returnValue
import app.res.StringResources
import app.track.AltitudeSample
import java.util.Date
import java.text.SimpleDateFormat
import com.velvefen.data.model.LapInfo as Lap
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Field names on the wire (backend JSON and the stored trail files) are the backend's: Id, Title, Start, ... */
@Serializable
class Trail(
    @SerialName("Id")
    var id: String = "",
    @SerialName("IId")
    var iid: Int = 0,
    @SerialName("Hash")
    var hash: String = UUID.randomUUID().toString(),
    @SerialName("Publish")
    var publish: Int = 2,
    @SerialName("User")
    var user: String = "",
    @SerialName("Icon")
    var icon: String = "",
    @SerialName("UserId")
    var userId: String = "",
    @SerialName("OpenId")
    var openId: String = "",
    @SerialName("Title")
    var title: String = "",
    @SerialName("Description")
    var description: String = "",
    @SerialName("Type")
    var type: Int = 1,
    @SerialName("Cover")
    var cover: String = "",
    @SerialName("MapCover")
    var mapCover: String = "",
    @SerialName("Rating")
    var rating: Int = 0,
    @SerialName("Difficult")
    var difficulty: Int = 0,
    @SerialName("Tags")
    var tags: ArrayList<String> = ArrayList(),
    @SerialName("Start")
    var startTime: String = "",
    @SerialName("End")
    var endTime: String = "",
    @SerialName("Distance")
    var distance: Double = 0.0,
    @SerialName("TotalTime")
    var totalTime: Int = 0,
    @SerialName("MoveTime")
    var moveTime: Int = 0,
    @SerialName("Calories")
    var calories: Double = 0.0,
    @SerialName("ElevGain")
    var elevationGain: Double = 0.0,
    @SerialName("ElevLoss")
    var elevationLoss: Double = 0.0,
    @SerialName("MaxAlt")
    var maxElevation: Double = 0.0,
    @SerialName("MinAlt")
    var minElevation: Double = 0.0,
    @SerialName("MaxSpeed")
    var maxSpeed: Double = 0.0,
    @SerialName("AvgSpeed")
    var avgSpeed: Double = 0.0,
    @SerialName("AvgPace")
    var avgPace: Double = 0.0,
    @SerialName("NavId")
    var navId: String? = null,
    @SerialName("Src")
    var src: Int = 1,
    @SerialName("StartGps")
    var startGps: ArrayList<Double> = ArrayList(),
    @SerialName("EndGps")
    var endGps: ArrayList<Double> = ArrayList(),
    @SerialName("CordSys")
    var cordSys: Int = 0,
    @SerialName("Coordinates")
    var coordinates: List<GeoPoint> = ArrayList(),
    @SerialName("SrcCoordinates") var srcCoordinates: List<RawGpsSample> = ArrayList(),
    @SerialName("Track")
    var track: String = "",
    @SerialName("SrcTrack")
    var srcTrack: String = "",
    @SerialName("Points")
    var points: List<PhotoPoint>? = null,
) {

    // Marked @Transient, so it is neither written to nor read from JSON and always starts empty
    // after decoding.
    @Transient
    var trackPointsInfo: ArrayList<AltitudeSample> = ArrayList()

    /** Total time in seconds, under the name the recorder and the importers use. */
    var duration: Int
        get() = totalTime
        set(value) { totalTime = value }

    // Pass-through to moveTime in seconds, as getMoveTimeText divides it by 60; both names see one
    // value.
    var movingTime: Int
        get() = moveTime
        set(value) { moveTime = value }

    // ascent and descent are pass-throughs to elevationGain and elevationLoss, so setting either
    // name changes the serialized ElevGain or ElevLoss.
    var ascent: Double
        get() = elevationGain
        set(value) { elevationGain = value }

    var descent: Double
        get() = elevationLoss
        set(value) { elevationLoss = value }

    /** Distance and ascent as first computed on import, kept when the track is edited later. */
    var originalDistance: Double = 0.0
    // Body properties with backing fields and no @Transient are still serialized by
    // kotlinx.serialization, under their Kotlin names since they carry no @SerialName; both
    // default to 0.0.
    var originalAscent: Double = 0.0

    // 地图封面生成的锁对象与生成中标志
    @Transient
    private val generationQueue = Executors.newSingleThreadExecutor()
    // Read and written only inside synchronized(generationQueue), in localMapCover and at the end
    // of renderTrackMap; it is true from the moment a render is scheduled until that render
    // finishes.
    @Transient
    private var isGeneratingMapCover = false
    companion object {
        private val json = Json { prettyPrint = false }
        /**
         * Namespace of the key-value store entries that cache lap lists, with the trail's id or
         * hash as the entry key.
         */
        const val LAP_MAP_KEY = "TRACK_LAP_INFO"
        const val MOVE_SPEED_THORHOLD = 0.1

        /**
         * Takes the second character and the second-to-last one, lowercased: "AbcdeF" gives "be",
         * "Q7" gives "7q", and ids shorter than two characters give "xx".
         */
        @JvmStatic
        fun idToCode(id: String): String {
            if (id.length < 2) return "xx"
            return "${id[1]}${id[id.length - 2]}".lowercase()
        }

        /**
         * Returns the date part of a "yyyy-MM-dd HH:mm:ss" string such as formatDateTime writes;
         * strings shorter than ten characters give "".
         */
        @JvmStatic
        fun datePrefix(date: String): String {
            return if (date.length >= 10) date.substring(0, 10) else ""
        }

        /**
         * Uses the device's default locale, and builds a new SimpleDateFormat per call because
         * that class is not thread-safe to share.
         */
        @JvmStatic
        fun formatDateTime(date: Date): String {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return format.format(date)
        }

        // 根据轨迹拼接本地卫星瓦片并绘制轨迹线，生成地图封面
        fun renderTrackMap(trail: Trail, outputFile: String) {
            // 1. 准备坐标点
            val profile = trail.coordinates.takeIf { it.size > 5 }
                ?.map { p ->
                    if (trail.cordSys == 1)  {
                        // Points of a cordSys 1 trail go through NumberUtils.convertCoordinate
                        // before drawing; other trails are drawn as stored.
                        val p1 = NumberUtils.convertCoordinate(p)
                        LatLng(p1.latitude, p1.longitude)
                    }
                    else  LatLng(p.latitude, p.longitude)
                }
                ?.let { Pair(trail.cordSys, it) } ?: Pair(0, emptyList())
            // The pair keeps cordSys only when there are more than five points; with five or fewer
            // it becomes 0 and an empty list, and the whole render body is skipped.
            val satelliteSource = profile.first
            val latlngs         = profile.second
            if (latlngs.isNotEmpty()) {
                // 3. 计算经纬度边界 (用于截取卫星图)
                val bounds = if (latlngs.isEmpty()) GeoBounds(0.0, 0.0, 0.0, 0.0) else {
                    // Bounding box seeded with the first point, so no sentinel values are needed.
                    var minLat = latlngs.first().lat
                    var maxLat = latlngs.first().lat
                    var minLon = latlngs.first().lon
                    var maxLon = latlngs.first().lon

                    for (c in latlngs) {
                        minLat = min(minLat, c.lat); maxLat = max(maxLat, c.lat)
                        minLon = min(minLon, c.lon); maxLon = max(maxLon, c.lon)
                    }
                    GeoBounds(minLat, minLon, maxLat, maxLon)
                }

                // 4. 选择瓦片源
                val bestZoom = 1
                // cordSys 1 selects source 1, every other value selects source 0; the same test
                // picks the fallback path below.
                val tileSource = if (satelliteSource != 1) SatelliteTileSource(0) else SatelliteTileSource(1)

                // 5. 获取批量下载的本地瓦片
                val tileRequest = TileRequest(bounds.minLat, bounds.minLon, bounds.maxLat, bounds.maxLon, tileSource.x())
                // The batch is walked as rows of nullable entries with path, x and y; it is
                // replaced below if none of its paths exist on disk.
                var downloadedTilesBatch = tileSource.r(tileRequest, bestZoom)
                val minX = tileRequest.minTileX; val minY = tileRequest.minTileY

                // One existing file is enough to pass this check; partial batches are judged later
                // by the tile count.
                val isSrcFile      = downloadedTilesBatch.any { list -> list.any { it != null && DirHelper.fileExists(it.path) } }
                if (!isSrcFile) {
                    Log.d("TrackMapRenderer", "${tileSource.w()} type $bestZoom failed, trying fallback...")
                    // For non-1 sources the fallback is source 2 with bestZoom, then source 2 with
                    // 2 as the second argument if that also has no file on disk. Source 1 retries
                    // itself with 2. The retry result is kept without a further check.
                    if (satelliteSource != 1) {
                        val fallbackSource = SatelliteTileSource(2)
                        val tileBatch = fallbackSource.r(tileRequest, bestZoom)
                        val anySuccess = tileBatch.any { list -> list.any { it != null && DirHelper.fileExists(it.path) } }
                        downloadedTilesBatch = if (anySuccess) tileBatch else fallbackSource.r(tileRequest, 2)
                    }
                    else {
                        downloadedTilesBatch = tileSource.r(tileRequest, 2)
                    }
                }

                // 6. 拼图与绘制
                val mosaicFileName = DirHelper.ensureSubDir(22, "Composite") + "/trackmap_${trail.hash}_${bestZoom}.png"

                // 地图尺寸
                val mapWidth = tileRequest.widthPx
                val mapHeight = tileRequest.heightPx

                // 【步骤 6.1】：拼接卫星图像
                val mosaicConfig = Bitmap.Config.ARGB_8888
                // Each tile is placed at 256 pixels per grid step from minX/minY, so tile (minX+2,
                // minY+1) lands at (512, 256).
                val mosaicBitmap = Bitmap.createBitmap(mapWidth, mapHeight, mosaicConfig)
                val mosaicCanvas = Canvas(mosaicBitmap)
                var successCount = 0
                // Cell count of the request's tile rectangle: x 10..12 and y 5..6 give 3 × 2 = 6.
                val totalTileSize  = (tileRequest.maxTileY - tileRequest.minTileY + 1) * (tileRequest.maxTileX - tileRequest.minTileX + 1)
                for (row in downloadedTilesBatch) {
                    for (tile in row) {
                        if (tile != null) {
                            val tileFile = BitmapFactory.decodeFile(tile.path)
                            if (tileFile != null) {
                                val xOffset = ((tile.x - minX) * 256).toFloat()
                                val yOffset = ((tile.y - minY) * 256).toFloat()
                                mosaicCanvas.drawBitmap(tileFile, xOffset, yOffset, null)
                                // Counts only tiles that decoded; null entries and unreadable
                                // files leave a gap and lower the count.
                                successCount++
                                tileFile.recycle()
                            }
                        }
                    }
                }

                // 所有瓦片都拼接成功时，保存拼接结果到文件
                var mosaicSaved = false
                // Any gap leaves the mosaic unsaved, which sends control to the else branch that
                // deletes the intermediate and any earlier output file.
                if (successCount >= totalTileSize) {
                    try {
                        val mosaicOutput = FileOutputStream(File(mosaicFileName))
                        mosaicBitmap.compress(Bitmap.CompressFormat.PNG, 100, mosaicOutput)
                        mosaicSaved = true
                    } catch (e: Exception) {
                        Log.e("TrackMapRenderer", "Error saving stitched image: ${e.localizedMessage}")
                    }
                }

                if (mosaicSaved) {
                    // 【步骤 6.2】：在拼接图上绘制轨迹
                    val tileBitmap = BitmapFactory.decodeFile(mosaicFileName)
                    if (tileBitmap != null) {
                        // 缩放到 600x600
                        val finalBitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)
                        val finalCanvas = Canvas(finalBitmap)

                        val sourceRect = Rect(0, 0, mapWidth, mapHeight)
                        val destRect = Rect(0, 0, 600, 600)
                        // The whole mosaic is squeezed into 600x600. A non-square mosaic is
                        // therefore stretched, and the track points use the same per-axis scales.
                        finalCanvas.drawBitmap(tileBitmap, sourceRect, destRect, null)

                        // --- 绘制轨迹线 ---
                        val scale = mapWidth.toDouble() / 600
                        val scaleV = mapHeight.toDouble() / 600

                        // 绘圆笔刷
                        val paintRed = Paint().apply { color = Color.RED; strokeWidth = 3f; style = Paint.Style.STROKE }

                        // 绘制轨迹点（画圆）
                        val points = mutableListOf<Pair<Float, Float>>()
                        for (c in latlngs) {
                            // 经纬度换算为缩放后的像素坐标
                            val scaleX = (c.lon - tileRequest.firstLon) * tileRequest.scaleX / scale
                            val x = (scaleX + tileRequest.originX / scale).toFloat()
                            val scaleY = (tileRequest.secondLat - c.lat) * tileRequest.scaleY / scaleV
                            val y = (scaleY + tileRequest.originY / scaleV).toFloat()

                            points.add(Pair(x, y))
                            // Dots use FILL and the line loop switches the same Paint back to
                            // STROKE.
                            paintRed.style = Paint.Style.FILL
                            finalCanvas.drawCircle(x, y, 2f, paintRed) // 绘制轨迹节点
                        }

                        // 绘制轨迹线（画线）
                        if (points.size > 1) {
                            // Points are joined in recorded order; a single point gets only its
                            // dot.
                            for (i in 1 until points.size) {
                                paintRed.style = Paint.Style.STROKE
                                finalCanvas.drawLine(points[i-1].first, points[i-1].second, points[i].first, points[i].second, paintRed)
                            }
                        }

                        // 【步骤 6.3】：保存最终图片
                        try {
                            val finalOutput = FileOutputStream(File(outputFile))
                            // Overwrites outputFile as JPEG at quality 80; a write failure is only
                            // logged, and the notification then depends on whether a file remains
                            // at that path.
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, finalOutput)
                        } catch (e2: Exception) {
                            Log.e("TrackMapRenderer", "drawTrackLine: ${e2.localizedMessage}")
                        }
                    }
                } else {
                    // 拼接失败：删除中间拼接文件和旧的输出文件
                    File(mosaicFileName).takeIf { it.exists() }?.delete()
                    File(outputFile).takeIf { it.exists() }?.delete()
                }
            }

             // 无论成功失败，都重置生成标志
             synchronized(trail.generationQueue) { trail.isGeneratingMapCover = false }

            // Runs after the flag is cleared under the lock, and notifies whenever a file exists
            // at outputFile, including one left by an earlier render when drawing was skipped.
            val outputExists = if (outputFile.isNotEmpty()) {
                try { File(outputFile).exists() } catch (e: Exception) { false }
            } else {
                false
            }
            if (outputExists) {
                // TrailStore is told the hash, the same value that names the local cover file in
                // localMapCover.
                TrailStore.instance.notifyMapCoverReady(trail.hash)
            }
        }
    }

    // Memory cache for getLapInfos. An empty list counts as not computed, so a trail whose split
    // is empty is reread or recomputed on every call.
    @Transient
    private var innerLapInfos : List<Lap> = ArrayList<Lap>()

    fun getLapInfos(): List<Lap> {
        if (innerLapInfos.isEmpty()) {
            // Fewer than two coordinates give an empty list without touching the store.
            val lapResult: List<Lap> = if (coordinates.size <= 1) {
                emptyList()
            } else run {
                // Local trails key the cache by hash; once an id is set the key becomes the id, so
                // entries stored under the hash are not looked up.
                val idOrHash = if (id.isEmpty()) hash else id
                if (KvStoreHelper.getInstance().entryExists(LAP_MAP_KEY, idOrHash)) {
                    val jsonString = returnValue(LAP_MAP_KEY, idOrHash)
                    if (jsonString != null) {
                        try {
                            // A stored list is used in place of recomputation; if decoding fails,
                            // the error is printed and the list is computed afresh, which then
                            // overwrites the entry.
                            return@run Json.decodeFromString<List<Lap>>(jsonString)
                        } catch (e: Exception) {
                            println("Lap解码失败，继续计算: ${e.message}")
                        }
                    }
                }

                val lapInfos = mutableListOf<Lap>()
                var lastLapStartIdx = 0
                var currentLapIndex = 1
                var totalCumulativeDist = 0.0
                var currentLapClimb = 0.0
                // 当前圈起点处的累计距离
                var lapStartDist = 0.0

                for (i in 1 until coordinates.size) {
                    val p1 = coordinates[i - 1]
                    val p2 = coordinates[i]

                    val loc1 = Location("").apply { latitude = p1.latitude; longitude = p1.longitude }
                    val loc2 = Location("").apply { latitude = p2.latitude; longitude = p2.longitude }

                    // Straight-line metres between consecutive points via Location.distanceTo;
                    // altitude is not included.
                    val segmentDist = loc1.distanceTo(loc2).toDouble()
                    totalCumulativeDist += segmentDist

                    // 只累计上升的高度
                    val segmentClimb = p2.altitude - p1.altitude
                    // Only rises add to the lap climb: 100 → 105 → 102 adds 5, not 2.
                    currentLapClimb += if (segmentClimb < 0) 0.0 else segmentClimb

                    val currentLapDist = totalCumulativeDist - lapStartDist
                    // A lap closes at the first point where the distance since lapStartDist
                    // reaches 1000 m.
                    if (currentLapDist >= 1000.0){
                        // The time difference since the previous closing point is divided by 1000
                        // with integer division, so the remainder is dropped.
                        val lapTimeSec = ((coordinates[i].time - coordinates[lastLapStartIdx].time) / 1000).toInt()

                        // Pace uses the real lap distance, not the nominal 1000: 300 s over 1030 m
                        // gives about 291.3 s/km.
                        val paceSecPerKm = if (currentLapDist > 0) {
                            lapTimeSec * 1000.0 / currentLapDist
                        } else {
                            0.0
                        }

                        // Arguments in order: lap number from 1, index of the closing point,
                        // nominal 1000, climb truncated to whole metres, seconds, pace.
                        lapInfos.add(
                            Lap(
                                currentLapIndex,
                                i,
                                1000,
                                currentLapClimb.toInt(),
                                lapTimeSec,
                                paceSecPerKm
                            )
                        )

                        // Advancing by exactly 1000, not to totalCumulativeDist, carries the
                        // overshoot: after 1030 m the next lap starts with 30 m already counted.
                        lapStartDist += 1000.0
                        currentLapIndex++
                        lastLapStartIdx =  i
                        currentLapClimb = 0.0
                    }
                }

                // A trailing partial lap is added only if points follow the last closing point and
                // it covers more than 10 m.
                if (lastLapStartIdx < coordinates.size - 1) {
                    val remainingDistance = totalCumulativeDist - lapStartDist
                    if (remainingDistance > 10.0)
                    {
                        val lapTimeSec = ((coordinates[coordinates.size - 1].time - coordinates[lastLapStartIdx].time) / 1000).toInt()
                        val paceSecPerKm = if (remainingDistance > 0) {
                            lapTimeSec * 1000.0 / remainingDistance
                        } else {
                            0.0
                        }
                        // The partial lap records its real distance truncated to metres and ends
                        // at the last point index.
                        lapInfos.add(
                            Lap(
                                currentLapIndex,
                                coordinates.size - 1,  // 最后一个点索引
                                remainingDistance.toInt(),
                                currentLapClimb.toInt(),
                                lapTimeSec,
                                paceSecPerKm
                            )
                        )
                    }
                }

                // Store write failures are only printed; the list is still returned and cached in
                // memory.
                try {
                    val json = Json.encodeToString(lapInfos)
                    KvStoreHelper.getInstance().putString(LAP_MAP_KEY, idOrHash, json)
                } catch (e: Exception) {
                    println("编码失败: ${e.message}")
                }
                lapInfos
            }
            innerLapInfos = lapResult.toList()
        }

        return innerLapInfos
    }

    // Only trails without an id get a local cover; all others return "".
    val localMapCover: String get() {
        if (id.isEmpty()) {
            // The category-22 directory string is joined directly to hash and ".png", with no
            // separator added between them.
            val localCoverPath = "${DirHelper.getCategoryDir(22)}${hash}.png"
            var waitGenerateNow = false // 在锁外的变量

            // Checking for the file and claiming the flag happen under one lock, so two concurrent
            // reads cannot both schedule a render.
            synchronized(generationQueue) {
                // 判断封面文件是否已存在
                val coverFile = localCoverPath.takeIf { it.isNotEmpty() }?.let {
                    try { File(it).takeIf { it.exists() } } catch (e: Exception) { null }
                }

                // 只有文件不存在 且 当前没有后台任务在跑，才新开线程生成
                if (coverFile == null && !isGeneratingMapCover) {
                    waitGenerateNow = true
                    isGeneratingMapCover = true // 占位，防止重复调度
                }
            }
            if (waitGenerateNow) {
                // The render runs on a new single-thread executor; generationQueue serves here
                // only as the lock object.
                Executors.newSingleThreadExecutor().execute {
                    renderTrackMap(this, localCoverPath)
                }
                // The caller gets "" on the read that schedules a render; later reads while it
                // runs return the path even before the file exists.
                return ""
            }
            return localCoverPath
        }
        return ""
    }

    fun getMoveTimeText(): String {
        // Locale.US keeps a dot as the decimal mark: 150 s gives "2.5 min".
        return  String.format(
            Locale.US,
            "%.1f min",
            moveTime / 60.0
        )
    }

    fun hasEnoughTrackData(): Boolean {
        // Needs 11 or more coordinates and a distance above 100 m.
        return coordinates.size > 10 && distance > 100  // 至少10个点，距离超过100m
    }
    // The cover at 1080 takes precedence, and the map cover at 600 is used only when there is no
    // cover. Photo URLs follow in list order, and empty ones are skipped.
    fun getImageUrls(): ArrayList<String> {
        val list = ArrayList<String>()
        if (cover.length > 0) {
            list.add(getCoverUrl(1080))
        } else if (mapCover.length > 0) {
            list.add(getMapCoverUrl(600))
        }
        if (this.points  != null) {
            for (photoPoint in points!!) {
                if (photoPoint.buildImageUrl(1080).length > 0) {
                    list.add(photoPoint.buildImageUrl(1080))
                }
            }
        }
        return list
    }

    val startDate: String get() {
        if (startTime.length >= 10) {
            // Same rule as datePrefix: the first ten characters, or "".
            return startTime.substring(0,10)
        }
        else {
            return ""
        }
    }

    val trackUrl: String get() {
        // Works on the decrypted track; if decryption fails, decodedTrack is "" and so is this
        // URL.
        val track: String = decodedTrack
        if (track.isEmpty()) {
            return ""
        }
        if (track.startsWith("http")) {
            return track
        }
        if (track.startsWith("/")) {
            // Values starting with "/" are appended to the string from f_2.p().a(). Bare names go
            // under /res/track/ and the idToCode folder: id "AbcdeF" and "t.dat" give that string
            // + "/res/track/be/t.dat".
            return com.bumptech.glide.f_2.p().a() + track
        }
        val idToCode = idToCode(id)
        return "${com.bumptech.glide.f_2.p().a()}/res/track/${idToCode}/$track"
    }

    val displayTitle: String get() {
        // An empty title becomes the default title string, " - ", and the date part of startTime.
        return if(title.length == 0 ) StringResources.getString(R.string.title_default) + " - " + datePrefix(this.startTime) else title
    }

    fun getAvatarUrl() : String {
        return User.resolveUrl(100, userId, icon )
    }

    val routeHash: String get() {
        val start = coordinates.firstOrNull()
        val end = coordinates.lastOrNull()
        return if (start != null && end != null) {
            // 起点与终点的位置 Key 拼接后计算 MD5
            val routeKey = start.positionKey() + end.positionKey()
            val routeKeyHash = StringResources.digest(routeKey, "MD5")
            routeKeyHash
        } else {
        hash
        }
    }

    fun hasNoId(): Boolean {
        return id.isEmpty()
    }

    // id when present, else hash; the same choice as the lap cache key and getTrailId.
    val key: String get() {
        if (hasNoId()) {
            return hash
        }
        else {
            return id;
        }
    }

    /**
     * 每公里用时 (秒/公里)，距离不足 10 米时返回 0
     */
    val avgPaceSecPerKm: Double get() {
        // Example: 3600 s over 12000 m gives 300 s/km.
        if (distance < 10) return 0.0
        return totalTime /  (distance/1000);
    }

    /**
     * 距离(米) / (总用时(秒) / 3.6)，即公里/小时；总用时为 0 时返回 0
     */
    val avgSpeedKmh: Double get() {
        if (totalTime == 0) return 0.0
        // Metres divided by (seconds / 3.6) equals km/h: 12000 m in 3600 s gives 12.0.
        return distance/(totalTime/3.6)
    }

    // iSize appears only in URLs built from bare names; absolute and rooted values are returned
    // whatever the size.
    fun getCoverUrl(iSize: Int): String {
        if (cover.isEmpty()) {
            return ""
        }
        if (cover.startsWith("http")) {
            return cover
        }
        if (cover.startsWith("/")) {
            return com.bumptech.glide.f_2.p().a() + cover
        }
        val idToCode = idToCode(id)
        // Example: cover "c.jpg", id "AbcdeF" and size 1080 give the base string +
        // "/res/cover/be/1080/c.jpg".
        return "${com.bumptech.glide.f_2.p().a()}/res/cover/${idToCode}/$iSize/${cover}"
    }

    // Same resolution rules as getCoverUrl, under /res/mapcover/.
    fun getMapCoverUrl(iSize: Int): String {
        if (mapCover.isEmpty()) {
            return ""
        }
        if (mapCover.startsWith("http")) {
            return mapCover
        }
        if (mapCover.startsWith("/")) {
            return com.bumptech.glide.f_2.p().a() + mapCover
        }
        val idToCode = idToCode(id)
        return "${com.bumptech.glide.f_2.p().a()}/res/mapcover/${idToCode}/$iSize/${mapCover}"
    }

    val decodedTrack: String get() {
        if (this.track.isEmpty()) {
            return ""
        }
        // 解密密钥：固定前后缀包裹 id 后取 MD5
        val sb = StringBuilder()
        sb.append("lm^C*1hb")
        // The key depends on id, so an empty or changed id derives a different key.
        sb.append(StringResources.encodeId(id))
        sb.append("l5sqTPkM")
        val decodeKey = StringResources.digest(sb.toString(), "MD5")
        return try {
            // Any exception from decryption yields "" instead of propagating.
            CipherHelper.decrypt(this.track, decodeKey)
        } catch (e: Exception) {
            ""
        }
    }

    val thumbnailUrl: String get() {
        // Prefers the cover; otherwise uses the map cover, which may itself be "".
        if (cover.length > 0) {
            return getCoverUrl(600)
        }

        return  getMapCoverUrl(600)
    }

    val distanceText: String get() {
        // At 100 km and above the decimals are dropped: 123456 m gives "123 km", while 5432 m
        // gives "5.4 km".
        return  if (distance >= 100000 ) String.format(
            Locale.US,
            "%.0f km",
            distance / 1000.0
        ) else String.format(
            Locale.US,
            "%.1f km",
            distance / 1000.0
        )
    }

    /** The backend id, under the name the detail page reads. */
    fun getSid(): String = id

    /** The key of the trail's offline region (its id, or its hash when it has none). */
    fun getTrailId(): String = key

    /** The trail's running number, shown as "#number". */
    fun getNumber(): Int = iid

    /** The scenery score (stored as "Difficult"), for a rating bar. */
    fun getScore(): Float = difficulty.toFloat()

    /** Average speed in km/h. */
    fun getSpeed(): Double = avgSpeedKmh

    // Null when the JSON carried no Points.
    fun getPhotoMarkers(): List<PhotoPoint>? = points

    /** The stored start and end GPS, longitude first. */
    fun getStartLocation(): List<Double> = startGps

    // Same longitude-first form as getStartLocation; both return the backing lists themselves.
    fun getEndLocation(): List<Double> = endGps

    /** A trail only on this device (no backend id). */
    fun isLocalOnly(): Boolean = hasNoId()
}
