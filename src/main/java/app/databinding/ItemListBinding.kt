/*
 * Binds the picker photo cell's thumbnail and overlay, looked up once when the binding is created.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.trail2.R

/** Views of one photo cell of the picker grid (layout item_picker_photo). */
class ItemListBinding(val root: View) {
    val thumbnail: ImageView = root.findViewById(R.id.picker_photo_thumbnail)
    val overlay: View = root.findViewById(R.id.picker_photo_overlay)

    companion object {
        // The layout and ids come from app.trail2.R, so they must exist in those resources.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemListBinding(inflater.inflate(R.layout.item_picker_photo, parent, attach))
    }
}
