/*
 * Thin helpers: result listening forwards to ListUtils, and the popup builds its menu from
 * DetailAction items.
 */
package ui

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import app.cronet.ipc.ListUtils
import app.trail2.DetailAction
import kotlin.math.roundToInt

/** Page helpers of the trail detail page. */
object UiUtils {
    /** Hands the results that later pages send under [key] to [listener] as (key, bundle) while [fragment]'s view lives. */
    @JvmStatic
    fun setResultListener(fragment: Fragment, key: String, listener: (Any?, Any?) -> Any?) =
        ListUtils.setResultListener(fragment, key, listener)

    /** A popup menu at [anchor] with [items] (text in the item's colour, its icon); a tap runs the item's action. */
    @JvmStatic
    fun showPopupMenu(anchor: View, items: List<DetailAction>) {
        val popup = PopupMenu(anchor.context, anchor)
        items.forEachIndexed { index, item ->
            val title = SpannableString(item.title)
            // color is a resource id, resolved through the anchor's context and spanned over the
            // whole title.
            item.color?.let { title.setSpan(ForegroundColorSpan(anchor.context.getColor(it)), 0, title.length, 0) }
            // The list index serves as both id and order, and the click handler uses it to find
            // the item again.
            val entry = popup.menu.add(Menu.NONE, index, index, title)
            item.icon?.let { entry.setIcon(it) }
        }
        popup.setOnMenuItemClickListener { entry ->
            items[entry.itemId].action()
            // true marks the click as handled.
            true
        }
        popup.show()
    }

    /**
     * Ties round up (2.5 gives 3, -2.5 gives -2); NaN throws, and values outside Int clamp to its
     * limits.
     */
    @JvmStatic
    fun roundToInt(value: Double): Int = value.roundToInt()
}
