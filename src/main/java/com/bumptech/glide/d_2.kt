/*
 * Subclasses describe one tile source through the abstract hooks (layer code, tile address, byte
 * check, cache folder, log name, top zoom). r turns a TileGrid into cached tile files with them:
 * each file name joins the layer code, zoom and tile numbers, and a tile is fetched with the
 * shared NetworkTasks client only when its file is absent or empty, then checked by S and written.
 * The companion is independent of any source: toast helpers that hop to the main thread through
 * MyApplication.handler, small formatting and clamping helpers, and a device-id lookup kept in
 * SharedPrefs.
 */
package com.bumptech.glide

import android.graphics.Color
import android.os.Looper
import android.widget.Toast
import app.geo.DownloadedTile
import app.geo.TileGrid
import app.location2.AppLogger
import app.location2.NetworkTasks
import app.map2.LogLevel
import java.io.File
import java.io.IOException
import okhttp3.Request
import org.json.JSONObject
import com.velvefen.hikely.MyApplication

/** Messages shown to the user (companion); as a class, the base of a map tile source. */
abstract class d_2 {
    /** The source's layer code at a level. */
    abstract fun D(level: Int): String

    /** Checks a downloaded tile's bytes; throws when they are not imagery. */
    abstract fun S(data: ByteArray)

    /** The address of a tile. */
    abstract fun e(typeStr: String, x: Int, y: Int, level: Int): String

    /** The cache folder of the source's tiles. */
    abstract fun t(): String

    /** The name of the source's downloader. */
    abstract fun w(): String

    /** The highest zoom level the source serves. */
    abstract fun x(): Int

    /**
     * The tiles of a grid at layer [level], row by row (y, then x), each fetched into the cache folder
     * unless it is there already; a tile that can't be fetched or isn't imagery is null. Blocking: call
     * it off the main thread.
     */
    fun r(grid: TileGrid, level: Int): List<List<DownloadedTile?>> {
        val layer = D(level)
        // Rows run y from minTileY to maxTileY and columns x from minTileX to maxTileX, both
        // inclusive, e.g. x 3..4 with y 5..5 gives one row of two tiles; a range whose min is
        // above its max gives no entries.
        return (grid.minTileY..grid.maxTileY).map { y ->
            (grid.minTileX..grid.maxTileX).map { x ->
                val file = File(t(), "${layer}_${grid.zoom}_${x}_$y.png")
                try {
                    // A zero-length file counts as missing and is fetched again.
                    if (!file.exists() || file.length() == 0L) {
                        val request = Request.Builder().url(e(layer, x, y, grid.zoom)).build()
                        // execute blocks until the reply arrives, and use closes the response
                        // whether reading succeeds or throws; a non-success status becomes an
                        // IOException, handled by the catch like any other failure.
                        val bytes = NetworkTasks.client.newCall(request).execute().use { response ->
                            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                            response.body!!.bytes()
                        }
                        // The check runs before the write, so bytes that S rejects never reach the
                        // cache and the tile is fetched again next time.
                        S(bytes)
                        file.writeBytes(bytes)
                    }
                    // Every failure, from network, status, check or disk, is logged under w() and
                    // leaves null in its slot, so the result keeps the grid's shape.
                    DownloadedTile(file.path, x, y)
                } catch (ex: Exception) {
                    AppLogger.w(w(), "tile $x,$y,${grid.zoom}: ${ex.message}")
                    null
                }
            }
        }
    }

    companion object {
        /** Shows a short message, from any thread. */
        @JvmStatic
        fun K(msg: String) = H(LogLevel.Info, msg)

        /**
         * Shows msg as a toast on e_2's application context: long for Error, short for every other
         * level.
         */
        @JvmStatic
        fun H(level: LogLevel, msg: String) {
            // Off the main thread the call re-posts itself through the main-looper handler and
            // returns at once, so the toast appears later.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                MyApplication.handler.post { H(level, msg) }
                return
            }
            Toast.makeText(e_2.m(), msg, if (level == LogLevel.Error) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }

        /**
         * Another name for H, with the same arguments.
         */
        @JvmStatic
        fun J(level: LogLevel, msg: String) = H(level, msg)

        /** Shows an error message (longer), from any thread. */
        @JvmStatic
        fun I(msg: String) = H(LogLevel.Error, msg)

        /** A colour int as the map style's colour text, e.g. 0xFF000000 gives "rgba(0, 0, 0, 1.0)". */
        @JvmStatic
        fun k(color: Int): String =
            "rgba(${Color.red(color)}, ${Color.green(color)}, ${Color.blue(color)}, ${Color.alpha(color) / 255.0})"

        /** [ratio] kept within 0..1, e.g. a fill level of 1.2 gives 1. */
        @JvmStatic
        fun g(ratio: Float): Float = ratio.coerceIn(0f, 1f)

        /** The device described for an upload's "extra" field: brand, model and Android version, as JSON. */
        @JvmStatic
        fun v(): String = org.json.JSONObject(
            mapOf("Brand" to android.os.Build.BRAND, "Device" to android.os.Build.MODEL, "OSVer" to android.os.Build.VERSION.RELEASE)
        ).toString()
        /** The device's language tag, e.g. "zh-CN". */
        @JvmStatic
        fun y(): String = java.util.Locale.getDefault().toLanguageTag()

        /** This device's id: the stored one, else its ANDROID_ID (then stored), "unknown" without either. */
        @JvmStatic
        fun u(): String {
            val stored = app.location2.SharedPrefs.prefs.getString("HikelyDeviceId", "") ?: ""
            // Once an id is stored it is returned first, so later calls skip the system lookup.
            if (stored.isNotEmpty()) return stored
            // Without an ANDROID_ID nothing is stored, so the next call looks it up again.
            val id = android.provider.Settings.Secure.getString(e_2.m().contentResolver, "android_id") ?: return "unknown"
            app.location2.SharedPrefs.putString("HikelyDeviceId", id)
            return id
        }
        /** The number at [index] of [row], or null when it is missing or not a number. */
        @JvmStatic
        fun c(row: org.json.JSONArray, index: Int): Number? = row.opt(index) as? Number

        /** The first of [values] that is neither null nor blank. */
        @JvmStatic
        fun b(vararg values: String?): String? = values.firstOrNull { !it.isNullOrBlank() }

        /** [value] kept within [min]..[max]. */
        @JvmStatic
        fun h(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
        /** [params] as JSON text, the "data" of a form sent by hand. */
        @JvmStatic
        fun s(params: Map<String, Any?>): String = JSONObject(params).toString()
    }
}
