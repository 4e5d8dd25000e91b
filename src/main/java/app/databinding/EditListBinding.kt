/*
 * Holds the list edit dialog's views, each found once by id when inflate builds the binding.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.velvefen.hikely.R

/** Views of the list edit dialog (R.layout.dialog_edit_list): title, inputs, privacy and buttons. */
class EditListBinding(
    val root: View,
    val titleView: TextView,
    val titleInput: EditText,
    val descriptionInput: EditText,
    val spinner: Spinner,
    val closeButton: View,
    val saveButton: View,
) {
    companion object {
        /**
         * When attachToParent is true, inflate returns the parent itself, so root is the parent
         * and the lookups search through it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EditListBinding {
            val root = inflater.inflate(R.layout.dialog_edit_list, parent, attachToParent)
            // Each findViewById takes its view type from the matching constructor parameter; a
            // layout missing one of these ids makes construction fail on a null value.
            return EditListBinding(
                root, root.findViewById(R.id.edit_list_title), root.findViewById(R.id.edit_list_title_input),
                root.findViewById(R.id.edit_list_description_input), root.findViewById(R.id.edit_list_privacy),
                root.findViewById(R.id.edit_list_close), root.findViewById(R.id.edit_list_save),
            )
        }
    }
}
