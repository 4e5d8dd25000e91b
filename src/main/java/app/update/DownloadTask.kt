/*
 * Carries up to three untyped arguments plus a string and an integer selector, and when run casts
 * them back according to that selector. The silent update path downloads the update off the main
 * thread, then posts either the install step or a deferred action to the main handler, and resets
 * the shared installer state on failure. The GeoJSON path applies source data and, on error,
 * schedules a second instance of this class on the source's handler to report the error. The
 * remaining path parses a trail list body and either stores it in the fragment or falls back to a
 * network fetch.
 */
package app.update

import android.app.Activity
import android.util.Log
import app.boundary.TrackResultHandler
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.maps.GeoJSONSourceData
import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.MapLoadingErrorType
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.MapboxStyleManager
import app.location2.AppLogger
import app.update.AppUpdateInstaller.activeVersionCode
import app.update.AppUpdateInstaller.downloadInProgress
import app.update.AppUpdateInstaller.installListener
import app.update.AppUpdateInstaller.mainHandler
import app.location2.NetworkTasks
import app.trail2.TrailListFragment
import com.velvefen.data.model.ListResponse
import app.model.Trail
import app.model.TrailList
import app.request.ApiRequest
import app.debug.DebugSettings
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import app.trail.TrailEditAction
import java.io.File
import java.util.Date
import org.json.JSONObject
import app.location2.fetchNetwork

/**
 * Runs one of several background jobs selected by [type]: a silent update download,
 * a GeoJSON source data update, a source loading error report, or parsing a trail list.
 */
class DownloadTask : Runnable {
    /**
     * Selects the branch in run: 0 silent download, 1 GeoJSON update, 2 error report; any other
     * value, including the 3 set by the trail list constructor, parses a trail list.
     */
    @JvmField val type: Int
    /**
     * one, two, three and text are cast in run to types that depend on type, so a mismatched
     * combination throws ClassCastException when run.
     */
    @JvmField val one: Any?
    @JvmField val two: Any?
    @JvmField val text: String
    @JvmField val three: Any?

    constructor(styleManager: MapboxStyleManager, properties: GeoJsonSource, dataId: String, data: GeoJSONSourceData) {
        // Fixes type to 1 so run treats these arguments as a GeoJSON data update.
        this.type = 1
        one = styleManager
        two = properties
        text = dataId
        three = data
    }

    /**
     * Note that text comes second, before two. run expects, for type 0, an Activity, URL, File
     * directory and AppUpdateInfo; for type 2, a style manager, message, GeoJsonSource and Date.
     */
    constructor(one: Any?, text: String, two: Any?, three: Any?, type: Int) {
        this.type = type
        this.one = one
        this.text = text
        this.two = two
        this.three = three
    }

    constructor(fragment: TrailListFragment, request: ApiRequest?, trailList: TrailList, body: String) {
        type = 3
        one = fragment
        two = request
        three = trailList
        text = body
    }

    override fun run() {
        when (type) {
            0 -> {
                val context = one as Activity
                val url = text
                val apkDir = two as File
                val value = three as AppUpdateInfo
                val r = try {
                    // Blocks until the download returns or throws; any throwable, including one
                    // from the posts below, becomes a failed Result.
                    AppUpdateInstaller.downloadSilently(context, url, apkDir, value.versionCode)
                    Result.success(
                        if (downloadInProgress) {
                            mainHandler.post(MapViewUiTask(context, apkDir, value))
                        } else {
                            mainHandler.post(
                                DeferredAction(0)
                            )
                        }
                    )
                } catch (t: Throwable) {
                    Result.failure(t)
                }
                r.exceptionOrNull()?.let {
                    // Read before clearing so that DeferredAction(1) is posted only when a
                    // download had been marked in progress.
                    val wasInProgress = downloadInProgress
                    downloadInProgress = false
                    installListener = null
                    val message = "Silent download failed: ${it.message}"
                    // Logs only when logging is on and a sink exists, going to Android's log or to
                    // the sink's file depending on useAndroidLog.
                    if (AppLogger.enabled) {
                        val sink = AppLogger.logFile
                        if (sink != null && !message.isBlank() && !"AppUpdateInstaller".isBlank()) {
                            if (sink.useAndroidLog) {
                                Log.w("AppUpdateInstaller", message)
                            } else {
                                sink.writeLog(Log.WARN, "AppUpdateInstaller", message)
                            }
                        }
                    }
                    if (wasInProgress) {
                        mainHandler.post(DeferredAction(1))
                    }
                }
                // Reset after success and failure alike, so the active version is cleared once
                // this task ends.
                activeVersionCode = 0
            }
            1 -> {
                val styleManager = one as MapboxStyleManager
                val properties = two as GeoJsonSource
                val dataId = text
                val features = three as GeoJSONSourceData
                var err: Expected<String, None>? = null
                var t: Throwable? = null
                try {
                    // The Expected's error side carries a message; an exception is captured
                    // separately so that both cases lead to the same report.
                    err = styleManager.setStyleGeoJSONSourceData(properties.sourceId, dataId, features)
                } catch (throwable: Throwable) {
                    t = throwable
                }
                val error = (err != null && err.isError) || t != null
                if (error) {
                    val errorValue = JSONObject()
                    errorValue.put("dataId", dataId)
                    errorValue.put(
                        "message",
                        "setStyleGeoJSONSourceData error: ".plus(
                            if (err != null && err.error != null) {
                                err.error
                            } else if (t != null) {
                                (t as Throwable).message
                            } else {
                                null
                            }
                        )
                    )
                    val en = errorValue.toString()
                    // Timestamp taken here, so the report carries the failure time rather than the
                    // time the handler runs it.
                    val date = Date()
                    MapboxLogger.logE("GeoJsonSource", en)
                    // Reported through a type 2 task on the source's handler rather than from this
                    // thread.
                    properties.handler.post(DownloadTask(styleManager, en, properties, date, 2))
                }
            }
            2 -> {
                val styleManager = one as MapboxStyleManager
                val message = text
                val properties = two as GeoJsonSource
                val date = three as Date
                // Delivers a SOURCE loading error naming the source id, with the JSON message and
                // the captured date.
                styleManager.mapLoadingErrorDelegate.sendMapLoadingError(
                    MapLoadingError(
                        MapLoadingErrorType.SOURCE,
                        message,
                        properties.sourceId,
                        null,
                        date
                    )
                )
            }
            else -> {
                val body = text
                // Any decoding failure is treated like an empty response.
                val list = runCatching {
                    DebugSettings.json.decodeFromString(ListResponse.serializer(Trail.serializer()), body).list
                }.getOrDefault(emptyList())
                val fragment = one as TrailListFragment
                val trailList = three as TrailList
                // An empty result with a request triggers a network fetch and returns, leaving
                // stored data untouched; with no request the empty list is stored below.
                if (list.isEmpty()) {
                    val request = two as ApiRequest?
                    if (request != null) {
                        // Nothing parsed, fetch the list from the network
                        val onError = TrackResultHandler(fragment, null, trailList, 1)
                        NetworkTasks.fetchNetwork(request, TrailEditAction(fragment, null, trailList, 2), onError)
                        return
                    }
                }
                // Drops the list id from favoriteIds before storing the parsed trails under that
                // id and refreshing the rows.
                fragment.favoriteIds.remove(trailList.id)
                fragment.trailsByUser[trailList.id] = list
                com.google.android.gms.common.k_2.t("add", trailList.id, list.map { it.id })
                fragment.updateRows()
            }
        }
    }
}
