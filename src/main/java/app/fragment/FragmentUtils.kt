/*
 * Holds stateless helpers: applying a final state to a view, mapping state, source and step codes
 * to names, building strings with StringBuilder, and setting symbol layer properties. No helper
 * shares state with another. Several take a nullable first string but dereference it with !!,
 * which throws NullPointerException on null, while the later null strings are appended as the text
 * "null".
 */
package app.fragment

import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.map.expression.Expression
import com.mapbox.bindgen.RecordUtils
import enums.Ordinals
import androidx.fragment.app.Fragment as FragmentRecord
import androidx.fragment.app.FragmentManager as FragmentLogging
import map.layers.SymbolLayer
import style.StyleProperty as LayerPropertyValue

object FragmentUtils {

    // Applies the final state to the view: remove it from its parent, or set its visibility.
    fun apply(container: View, finalState: Int) {
        // The raw state goes through Ordinals.ordinalOf first; ordinal 0 detaches the view, 1 sets
        // VISIBLE, 2 GONE, 3 INVISIBLE, and any other ordinal leaves the view untouched.
        when (Ordinals.ordinalOf(finalState)) {
            1 -> {
                // Each branch logs only when the fragment manager has logging enabled at level 2,
                // which equals Log.VERBOSE.
                if (FragmentLogging.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view $container to VISIBLE")
                }
                container.setVisibility(View.VISIBLE)
            }
            3 -> {
                if (FragmentLogging.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view $container to INVISIBLE")
                }
                container.setVisibility(View.INVISIBLE)
            }
            0 -> {
                // A view whose parent is not a ViewGroup, or that has no parent, is left as it is,
                // so removal does nothing for a view that is already detached.
                val this_container = container.getParent() as? ViewGroup
                if (this_container != null) {
                    if (FragmentLogging.isLoggingEnabled(2)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view $container from container $this_container")
                    }
                    this_container.removeView(container)
                }

            }
            2 -> {
                if (FragmentLogging.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view $container to GONE")
                }
                container.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Codes 1 to 3 give false and 4 or 5 give true; any other code throws NullPointerException, so
     * callers may pass only 1 to 5.
     */
    fun isDeferred(visibility: Int): Boolean {
        return when (visibility) {
            1, 2, 3 -> false
            4, 5 -> true
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun hashIntCombo(seed: Int, hash: Int, multiplier: Int): Int {
        // An Int's hashCode is the Int itself, so hashIntCombo(2, 5, 31) is (5 + 2) * 31 = 217;
        // overflow wraps silently.
        return ((hash + seed.hashCode()) * multiplier)
    }

    @JvmStatic
    fun hashStringCombo(hash: String, seed: Int, multiplier: Int): Int {
        // Same shape with the string's hash first: hashStringCombo("a", 1, 31) is (97 + 1) * 31 =
        // 3038.
        return ((hash.hashCode() + seed) * multiplier)
    }

    fun hashListCombo(hash: List<*>, seed: Int, multiplier: Int): Int {
        // Uses the list's content-based hashCode, so equal lists give equal results.
        return ((hash.hashCode() + seed) * multiplier)
    }

    fun castFailure(value: Iterator<*>): ClassCastException? {
        // Advances the iterator by one and throws NullPointerException if that element is null;
        // otherwise it returns a new ClassCastException without throwing it.
        value.next()!!
        return ClassCastException()
    }

    fun concatIntPair(first: Int, second: Int, middle: String?, end: String?): String? {
        // The order is middle, first, end, second, so concatIntPair(1, 2, "a", "b") gives "a1b2".
        return StringBuilder(middle!!).append(first).append(end).append(second).toString()
    }

    fun concatInt(number: Int, middle: String?, end: String?): String? {
        return StringBuilder(middle!!).append(number).append(end).toString()
    }

    fun concatLong(base: String?, value: Long): String? {
        return StringBuilder(base!!).append(value).toString()
    }

    fun concatObject(seed: String?, hash: FragmentRecord?, multiplier: String?): String? {
        // The fragment is appended through its toString, or as "null" when absent.
        return StringBuilder(seed!!).append(hash).append(multiplier).toString()
    }

    fun concatStrings(first: String?, second: String?, delim: String?): String? {
        return StringBuilder(first!!).append(second).append(delim).toString()
    }

    /**
     * Appends to the caller's builder, so the added text stays in it, and the result also includes
     * whatever the builder held before.
     */
    fun concatChar(sb: java.lang.StringBuilder, initial: String?, delim: Char): String? {
        sb.append(initial)
        sb.append(delim)
        return sb.toString()
    }

    fun concatField(first: java.lang.StringBuilder, second: String?, third: String?): String? {
        first.append(RecordUtils.fieldToString(second))
        first.append(third)

        return first.toString()
    }

    /**
     * Returns the builder unfinished so callers can keep appending; the order is second, first,
     * third.
     */
    fun concatField2(first: Int, second: String?, third: String?): StringBuilder {
        return StringBuilder(second!!).append(first).append(third)
    }

    fun concatField4(base: String?, first: String?, second: String?, third: String?, fourth: String?): StringBuilder {
        return StringBuilder(base!!).append(first).append(second).append(third).append(fourth)
    }

    /**
     * Writes into the caller's builder and returns nothing; the number is formatted by
     * RecordUtils.fieldToString.
     */
    fun concatField5(initial: Double, sb: java.lang.StringBuilder, delim: String?) {
        sb.append(RecordUtils.fieldToString(initial))
        sb.append(delim)
    }

    /**
     * Any code outside 1 to 5 yields the four-letter text "null", not a null reference.
     */
    fun loadSourceName(sourceId: Int): String {
        return when (sourceId) {
            1 -> "LOCAL"
            2 -> "REMOTE"
            3 -> "DATA_DISK_CACHE"
            4 -> "RESOURCE_DISK_CACHE"
            5 -> "MEMORY_CACHE"
            else -> {
                return "null"
            }
        }
    }

    /**
     * Codes 1 to 6 each map to a step label, and any other code gives the text "null".
     */
    fun stepName(s: Int): String {
        return when (s) {
            2 -> "RESOURCE_CACHE"
            3 -> "DATA_CACHE"
            4 -> "SOURCE"
            5 -> "ENCODE"
            6 -> "FINISHED"
            1 -> "INITIALIZE"
            else -> "null"
        }
    }

    fun postEvent(hash: SymbolLayer?, seed: String, multiplier: Expression?) {
        // Wraps the name and expression in one property value and sets it on the layer; a null
        // layer throws.
        hash!!.setProperty(LayerPropertyValue(seed, multiplier))
    }

    fun logError(seed: String?, hash: Exception?, multiplier: String?) {
        // The third argument is the tag, and the message is seed followed by the exception's
        // toString, so no stack trace is logged.
        Log.e(multiplier, StringBuilder(seed!!).append(hash).toString())

    }

    /**
     * Same effect as postEvent, with the arguments in a different order.
     */
    fun postEventSwapped(seed: String, multiplier: Expression?, hash: SymbolLayer?) {
        hash!!.setProperty(LayerPropertyValue(seed, multiplier))

    }

    fun concatQuad(sb: StringBuilder, first: Int, middle: String?, second: Int, end: String?) {
        sb.append(first)
        sb.append(middle)
        sb.append(second)
        sb.append(end)
    }

    fun concatLongField(b: StringBuilder, first: String?, value: Long) {
        // The formatted value goes before the text here, whereas concatStringField formats its
        // first argument and appends the second unchanged.
        b.append(RecordUtils.fieldToString(value))
        b.append(first)
    }

    fun concatStringField(b: StringBuilder, first: String?, value: String?) {
        b.append(RecordUtils.fieldToString(first))
        b.append(value)
    }

    /**
     * These codes differ from apply's ordinals: here 1 is REMOVED, 2 VISIBLE, 3 GONE and 4
     * INVISIBLE.
     */
    fun visibilityName(v: Int): String? {
        return when (v) {
            2 -> "VISIBLE"
            4 -> "INVISIBLE"
            1 -> "REMOVED"
            3 -> "GONE"
            else -> "null"
        }
    }

    /**
     * Codes 1 to 3 map to transition labels; anything else gives the text "null".
     */
    fun transitionName(v: Int): String? {
        return when (v) {
            1 -> "NONE"
            2 -> "ADDING"
            3 -> "REMOVING"
            else -> "null"
        }
    }
}
