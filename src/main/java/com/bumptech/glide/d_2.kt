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
        return (grid.minTileY..grid.maxTileY).map { y ->
            (grid.minTileX..grid.maxTileX).map { x ->
                val file = File(t(), "${layer}_${grid.zoom}_${x}_$y.png")
                try {
                    if (!file.exists() || file.length() == 0L) {
                        val request = Request.Builder().url(e(layer, x, y, grid.zoom)).build()
                        val bytes = NetworkTasks.client.newCall(request).execute().use { response ->
                            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                            response.body!!.bytes()
                        }
                        S(bytes)
                        file.writeBytes(bytes)
                    }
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

        @JvmStatic
        fun H(level: LogLevel, msg: String) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                MyApplication.handler.post { H(level, msg) }
                return
            }
            Toast.makeText(e_2.m(), msg, if (level == LogLevel.Error) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun J(level: LogLevel, msg: String) = H(level, msg)

        /** Shows an error message (longer), from any thread. */
        @JvmStatic
        fun I(msg: String) = H(LogLevel.Error, msg)

        /** A colour int as the map style's colour text, e.g. 0xFF000000 gives "rgba(0, 0, 0, 1.0)". */
        @JvmStatic
        fun k(color: Int): String =
            "rgba(${Color.red(color)}, ${Color.green(color)}, ${Color.blue(color)}, ${Color.alpha(color) / 255.0})"

        /** [params] as JSON text, the "data" of a form sent by hand. */
        @JvmStatic
        fun s(params: Map<String, Any?>): String = JSONObject(params).toString()
    }
}
