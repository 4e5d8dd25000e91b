/*
 * Stateless helpers used across the app: Web Mercator tile arithmetic, parsing of the reply
 * envelope, this app's version read from the package manager, and a status-bar background.
 */
package com.bumptech.glide

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import app.model.CommonResponse
import org.json.JSONObject
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

object c_2 {
    /** The position of a point in the Web Mercator tile grid of a zoom level, in fractional tiles (x, y). */
    @JvmStatic
    fun G(lat: Double, lon: Double, zoom: Int): android.util.Pair<Double, Double> {
        // n is the number of tiles along each axis at this zoom, e.g. zoom 3 gives 8.
        val n = (1 shl zoom).toDouble()
        val latRad = Math.toRadians(lat)
        val x = (lon + 180.0) / 360.0 * n
        // Worked example: lat 0, lon 0 at zoom 1 gives x = 180 / 360 × 2 = 1 and y = (1 − ln 1 /
        // π) / 2 × 2 = 1; y grows southward and leaves 0..n as latitude nears ±90.
        val y = (1.0 - ln(tan(latRad) + 1.0 / cos(latRad)) / PI) / 2.0 * n
        return android.util.Pair(x, y)
    }

    /** The tile (x, y) holding a point at a zoom level. */
    @JvmStatic
    fun H(lat: Double, lon: Double, zoom: Int): android.util.Pair<Int, Int> {
        val tile = G(lat, lon, zoom)
        // floor keeps the tile the point lies in, so the example above gives tile (1, 1).
        return android.util.Pair(floor(tile.first).toInt(), floor(tile.second).toInt())
    }

    /** The common envelope {RetCode, HasMore, Message, Sign} of a reply, or null when it isn't JSON. */
    @JvmStatic
    fun M(json: String): CommonResponse? = try {
        val o = JSONObject(json)
        // RetCode is required: a missing or non-numeric one throws and the catch returns null, as
        // it does for text that isn't JSON; the other three fields fall back to 0 or empty text.
        CommonResponse(o.getInt("RetCode"), o.optInt("HasMore"), o.optString("Message"), o.optString("Sign"))
    } catch (e: Exception) {
        null
    }

    /** This app's version name, "" when the package can't be read. */
    @JvmStatic
    fun z(): String = try {
        e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /** This app's version code, 0 when the package can't be read. */
    @JvmStatic
    fun y(): Int = try {
        // toInt keeps only the low 32 bits of the long version code.
        e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0).longVersionCode.toInt()
    } catch (e: Exception) {
        0
    }

    /** The background of a page's status-bar strip, the colour its toolbar fades in to. */
    fun n(fragment: Fragment): Drawable = ColorDrawable(fragment.requireContext().getColor(android.R.color.white))
}
