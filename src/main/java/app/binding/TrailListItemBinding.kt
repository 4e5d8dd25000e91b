/*
 * Keeps a trail list row's three child views next to its root, resolved once at inflate.
 */
package app.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvefen.hikely.R

/** Views of a trail list row (R.layout.item_trail_list_entry): cover, title and trail count. */
class TrailListItemBinding(
    val root: LinearLayout,
    val cover: ImageView,
    val title: TextView,
    val count: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TrailListItemBinding {
            // The cast assumes attachToParent is false, since with true inflate returns parent
            // instead of the row.
            val root = inflater.inflate(R.layout.item_trail_list_entry, parent, attachToParent) as LinearLayout
            return TrailListItemBinding(
                root,
                root.findViewById(R.id.trail_list_cover),
                root.findViewById(R.id.trail_list_title),
                root.findViewById(R.id.trail_list_count),
            )
        }
    }
}
