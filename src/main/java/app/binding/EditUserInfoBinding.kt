/*
 * Finds the profile editor's views once, by id under root, when the object is built. The loading
 * panel is wrapped in a nested Loading holder, reachable under two names.
 */
package app.binding

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velvefen.hikely.R
import app.model.UserTag
import com.velvefen.ui.widget.TagView

/** Views of the profile editor (R.layout.fragment_edit_user_info) that EditUserInfoFragment keeps. */
class EditUserInfoBinding(val root: View) {
    val nameInput: EditText = root.findViewById(R.id.name_input)
    val introInput: EditText = root.findViewById(R.id.intro_input)
    /**
     * The UserTag type argument is not checked when the view is found; only the TagView class is.
     */
    val tagView: TagView<UserTag> = root.findViewById(R.id.tag_view)
    val selectedCountText: TextView = root.findViewById(R.id.selected_count_text)
    val saveButton: View = root.findViewById(R.id.save_button)
    /** The progress panel shown while the profile is sent (ClickHandler names it loading, the result cases loadingLayout). */
    val loading = Loading(root.findViewById(R.id.edit_user_info_loading))
    /**
     * Alias of loading, so both names reach the same Loading object.
     */
    val loadingLayout get() = loading

    class Loading(val root: LinearLayout) {
        /**
         * Returns the same LinearLayout as root.
         */
        val rootView get() = root
    }

    companion object {
        fun bind(view: View) = EditUserInfoBinding(view)
    }
}
