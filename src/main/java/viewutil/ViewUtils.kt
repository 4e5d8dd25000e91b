package viewutil

import android.view.View
import androidx.viewbinding.ViewBindings

/** View lookups of the hand-written row bindings. */
object ViewUtils {
    /** The view with [id] among [root]'s children, or null. */
    @JvmStatic
    fun findChildViewById(root: View, id: Int): View? = ViewBindings.findChildViewById(root, id)
}
