/*
 * Gathers a dialog's content, buttons, list settings and listeners as mutable fields, so a builder
 * can fill them in any order before one dialog is made from them.
 */
package dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ListAdapter

/** What app.geo.AlertBuilder collects for the dialog it creates. */
class DialogParams(val context: Context) {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    var customTitleView: View? = null
    var title: CharSequence? = null
    var icon: Drawable? = null
    var message: CharSequence? = null
    var positiveButtonText: CharSequence? = null
    var positiveButtonListener: DialogInterface.OnClickListener? = null
    var negativeButtonText: CharSequence? = null
    var negativeButtonListener: DialogInterface.OnClickListener? = null
    var neutralButtonText: CharSequence? = null
    var neutralButtonListener: DialogInterface.OnClickListener? = null
    var adapter: ListAdapter? = null
    var onClickListener: DialogInterface.OnClickListener? = null
    /**
     * When true, ItemClickHandler keeps the dialog open after a list item is clicked.
     */
    var isSingleChoice = false
    /**
     * -1 means that no item is checked at the start.
     */
    var checkedItem = -1
    var view: View? = null
    var cancelable = true
    var onCancelListener: DialogInterface.OnCancelListener? = null
    var onDismissListener: DialogInterface.OnDismissListener? = null
    var onKeyListener: DialogInterface.OnKeyListener? = null
}
