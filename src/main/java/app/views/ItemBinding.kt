/*
 * Holds the views of one expandable overlay-list row, each looked up once by id when inflate runs.
 */
package app.views

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.velvefen.hikely.R

/** Views of an expandable trail list row (R.layout.item_overlay_list_row): icon, title, count, chevron and a loading spinner. */
class ItemBinding(
    val root: LinearLayout,
    val rowContainer: LinearLayout,
    val ivIcon: ImageView,
    val tvTitle: TextView,
    val tvCount: TextView,
    val ivChevron: ImageView,
    val pbLoading: ProgressBar,
) {
    companion object {
        /**
         * With attachToParent true, LayoutInflater.inflate returns the parent rather than the new
         * row, so the root cast and the lookups then run on the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemBinding {
            val root = inflater.inflate(R.layout.item_overlay_list_row, parent, attachToParent) as LinearLayout
            // Every id has to be in the layout: findViewById returns null for a missing one, and
            // passing that to the non-null constructor parameters throws.
            return ItemBinding(
                root,
                root.findViewById(R.id.overlay_row_container),
                root.findViewById(R.id.overlay_row_icon),
                root.findViewById(R.id.overlay_row_title),
                root.findViewById(R.id.overlay_row_count),
                root.findViewById(R.id.overlay_row_chevron),
                root.findViewById(R.id.overlay_row_loading),
            )
        }
    }
}
