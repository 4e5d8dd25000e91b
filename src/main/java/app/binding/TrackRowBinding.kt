/*
 * Gives TrackListAdapter typed access to one row's views, built from a row view that already
 * exists; ids come from app.trail2.R. Lookups run in the property initializers, in declaration
 * order. Every property is non-null, so a missing id fails at construction. rowView is the same
 * object as root.
 */
package app.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.trail2.R

/** Views of one overlay trail row (layout search_result_item), bound by TrackListAdapter. */
class TrackRowBinding(val root: View) {
    val rowView: View = root
    val titleText: TextView = root.findViewById(R.id.track_row_title)
    val subtitleText: TextView = root.findViewById(R.id.track_row_subtitle)
    val badgeView: View = root.findViewById(R.id.track_row_badge)
    val statusIcon: ImageView = root.findViewById(R.id.track_row_status_icon)
    val actionButton: ImageView = root.findViewById(R.id.track_row_action)
    val actionLabel: TextView = root.findViewById(R.id.track_row_action_label)
    val selectIcon: ImageView = root.findViewById(R.id.track_row_select_icon)
    val selectedBadge: View = root.findViewById(R.id.track_row_selected_badge)
    val moveUpButton: View = root.findViewById(R.id.track_row_move_up)
    val moveDownButton: View = root.findViewById(R.id.track_row_move_down)
    val removeButton: View = root.findViewById(R.id.track_row_remove)
    val shareButton: View = root.findViewById(R.id.track_row_share)
    val statusText: TextView = root.findViewById(R.id.track_row_status)
    val playIcon: ImageView = root.findViewById(R.id.track_row_play_icon)
    val infoIcon: ImageView = root.findViewById(R.id.track_row_info_icon)

    companion object {
        // @JvmStatic lets Java write TrackRowBinding.bind(view) without going through Companion.
        @JvmStatic
        fun bind(view: View) = TrackRowBinding(view)
    }
}
