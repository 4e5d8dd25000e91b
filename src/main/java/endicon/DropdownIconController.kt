/*
 * Shows a text field's drop-down state through the activated flag of its end icon.
 */
package endicon

import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

/** The drop-down arrow of a text field with a suggestion list; [expanded] mirrors whether the list shows. */
class DropdownIconController(private val layout: TextInputLayout, val autoCompleteView: AutoCompleteTextView) {
    @JvmField
    var expanded = false

    /**
     * Activates the end icon while the list is open and deactivates it when the list closes.
     */
    fun setExpanded(expanded: Boolean) {
        layout.setEndIconActivated(expanded)
    }
}
