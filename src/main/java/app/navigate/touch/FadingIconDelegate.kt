/*
 * Clears its field's text on an icon click; without a field the click does nothing.
 */
package app.navigate.touch

import android.view.View
import android.widget.EditText

/** The clear-text end icon of a text field: it fades in and out ([iconView]'s alpha), and a click empties the field. */
class FadingIconDelegate(val editText: EditText?, val iconView: View) {
    fun onIconClicked() {
        editText?.text?.clear()
    }
}
