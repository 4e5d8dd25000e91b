/*
 * Forwards a click on a list item to the params' listener, together with the clicked position.
 */
package dialog

import android.view.View
import android.widget.AdapterView

/**
 * A click on an alert dialog's list item: tells the params' listener which item, and closes the
 * dialog unless it is a single-choice list.
 */
class ItemClickHandler(val params: DialogParams, val controller: DialogController) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        params.onClickListener?.onClick(controller.dialog, position)
        // A single-choice list stays open after the listener runs; any other list closes.
        if (!params.isSingleChoice) controller.dialog.dismiss()
    }
}
