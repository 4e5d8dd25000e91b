/*
 * Everything here reaches resources through m, the application instance. The dp helpers scale by
 * the display density: k and f add 0.5 before truncating, which rounds positive values to the
 * nearest pixel, e.g. 10 dp at density 2.625 gives 26.25 + 0.5, truncated to 26; l and e return
 * the unrounded product. D converts plain values into the map's Value type recursively: whole
 * numbers become Long, Float and Double become Double, map keys become text, and null or any other
 * type throws IllegalArgumentException.
 */
package com.bumptech.glide

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import com.mapbox.bindgen.Value
import app.location2.NetworkState
import com.velvefen.hikely.MyApplication

/** The app's context and size helpers. */
object e_2 {
    /**
     * MyApplication.instance is lateinit, so calling this before the application's onCreate has
     * assigned it throws UninitializedPropertyAccessException.
     */
    @JvmStatic
    fun m(): Context = MyApplication.instance

    /** [dp] in whole pixels of the screen. */
    @JvmStatic
    fun k(dp: Int): Int = (dp * m().resources.displayMetrics.density + 0.5f).toInt()

    /** [dp] in whole pixels of [fragment]'s screen. */
    @JvmStatic
    fun f(dp: Int, fragment: Fragment): Int = (dp * fragment.resources.displayMetrics.density + 0.5f).toInt()

    /** [dp] in pixels, unrounded. */
    @JvmStatic
    fun l(dp: Int): Double = dp * m().resources.displayMetrics.density.toDouble()

    /** The style value of a plain value: text, flag, number, list or map of these, or a Value as it is. */
    @JvmStatic
    fun D(value: Any?): Value = when (value) {
        is Value -> value
        is String -> Value(value)
        is Boolean -> Value(value)
        is Int, is Long, is Short, is Byte -> Value((value as Number).toLong())
        is Float, is Double -> Value((value as Number).toDouble())
        is List<*> -> Value(value.map { D(it) })
        is Map<*, *> -> Value(HashMap(value.entries.associate { it.key.toString() to D(it.value) }))
        else -> throw IllegalArgumentException("Unsupported type ${value?.javaClass?.name}")
    }
    /** The network's state, kept current by NetworkChangeListener. */
    @JvmStatic
    fun n(): NetworkState = NetworkState.instance

    /** [dp] in pixels of [view]'s screen, unrounded. */
    @JvmStatic
    fun e(view: View, dp: Float): Float = dp * view.resources.displayMetrics.density

    /** [sp] in pixels of [view]'s screen, following the user's font scale. */
    @JvmStatic
    fun y(view: View, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, view.resources.displayMetrics)
}
