/*
 * Shows or hides a text field's end icon by setting its end-icon visibility.
 */
package endicon

import com.google.android.material.textfield.TextInputLayout

/** The clear-text end icon of a text field. */
class ClearIconController(private val layout: TextInputLayout) {
    fun setIconVisible(visible: Boolean) {
        layout.isEndIconVisible = visible
    }
}
