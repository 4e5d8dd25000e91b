/*
 * Keeps a trail row's views, resolved once by inflate, while the constructor only stores them.
 * Several field names differ from their ids, so argument order alone ties each field to its view.
 */
package app.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvefen.hikely.R

/** Views of a trail row (R.layout.item_trail_row): cover, title, a local-trail mark, figures and date. */
class TrailRowBinding(
    val root: LinearLayout,
    val idThumbnail: ImageView,
    val idTitle: TextView,
    val mDifficulty: TextView,
    val distance: TextView,
    val calories: TextView,
    val moveTime: TextView,
    val duration: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TrailRowBinding {
            val root = inflater.inflate(R.layout.item_trail_row, parent, attachToParent) as LinearLayout
            // By position, calories receives trail_row_elevation and duration receives
            // trail_row_date. The LinearLayout cast needs attachToParent false, as inflate
            // otherwise returns parent.
            return TrailRowBinding(
                root,
                root.findViewById(R.id.trail_row_thumbnail),
                root.findViewById(R.id.trail_row_title),
                root.findViewById(R.id.trail_row_difficulty),
                root.findViewById(R.id.trail_row_distance),
                root.findViewById(R.id.trail_row_elevation),
                root.findViewById(R.id.trail_row_move_time),
                root.findViewById(R.id.trail_row_date),
            )
        }
    }
}
