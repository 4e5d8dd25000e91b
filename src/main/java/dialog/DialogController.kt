/*
 * Holds a dialog's parts as plain fields until installContent turns them into a vertical column of
 * newly created views and sets that column as the dialog's content. Only the parts that are set
 * get a view, and the title, icon and message views it creates are stored back into their fields.
 */
package dialog

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.bumptech.glide.e_2

/**
 * The parts of an [AppAlertDialog]: set before it is shown, laid out top to bottom (title row,
 * message, list or custom view, buttons) by [installContent]. A button click tells its listener
 * and closes the dialog.
 */
class DialogController(val dialog: AppAlertDialog) {
    var customTitleView: View? = null
    var title: CharSequence? = null
    var titleView: TextView? = null
    var icon: Drawable? = null
    var iconView: ImageView? = null
    var message: CharSequence? = null
    var messageView: TextView? = null
    var listLayout = androidx.appcompat.R.layout.abc_select_dialog_material
    var singleChoiceItemLayout = androidx.appcompat.R.layout.select_dialog_singlechoice_material
    var listItemLayout = androidx.appcompat.R.layout.select_dialog_item_material
    var adapter: ListAdapter? = null
    var checkedItem = -1
    var listView: ListView? = null
    var view: View? = null
    var viewSpacingSpecified = false
    /**
     * Sorted ascending by the which constant, and that order is what gives the bar its button
     * order; calling setButton again with the same constant replaces the earlier text and
     * listener.
     */
    private val buttons = sortedMapOf<Int, Pair<CharSequence, DialogInterface.OnClickListener?>>()

    /** [which] is DialogInterface's BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3). */
    fun setButton(which: Int, text: CharSequence, listener: DialogInterface.OnClickListener?) {
        buttons[which] = text to listener
    }

    fun installContent() {
        val context = dialog.context
        val pad = e_2.k(20)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, pad, pad, pad / 2) }
        val custom = customTitleView
        // A custom title view wins over title and icon: when it is set, neither of them is shown.
        if (custom != null) {
            root.addView(custom)
        } else if (title != null || icon != null) {
            val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            iconView = ImageView(context).apply {
                // The icon view is added even when there is no icon, but as GONE, so it takes no
                // room beside the title.
                visibility = if (icon != null) View.VISIBLE else View.GONE
                setImageDrawable(icon)
                row.addView(this)
            }
            titleView = TextView(context).apply { text = title; textSize = 20f; row.addView(this) }
            root.addView(row)
        }
        if (message != null) {
            messageView = TextView(context).apply { text = message; setPadding(0, pad / 2, 0, 0) }
            root.addView(messageView)
        }
        // A list appears only when listView has been supplied; an adapter with no listView shows
        // nothing.
        listView?.let { list ->
            list.adapter = adapter
            // The list is checked and scrolled to a position only when one was given; the default
            // -1 leaves it untouched.
            if (checkedItem > -1) {
                list.setItemChecked(checkedItem, true)
                list.setSelection(checkedItem)
            }
            root.addView(list)
        }
        view?.let { root.addView(it) }
        if (buttons.isNotEmpty()) {
            val bar = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = android.view.Gravity.END }
            // Neutral, negative, then positive from left to right.
            for ((which, button) in buttons) {
                bar.addView(Button(context).apply {
                    text = button.first
                    // The listener runs before dismiss, and a button with no listener still closes
                    // the dialog.
                    setOnClickListener {
                        button.second?.onClick(dialog, which)
                        dialog.dismiss()
                    }
                })
            }
            root.addView(bar)
        }
        dialog.setContentView(root)
    }
}
