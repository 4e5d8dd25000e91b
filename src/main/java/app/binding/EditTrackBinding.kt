/*
 * Finds every view once, by id under root, when the object is built. The properties therefore
 * always refer to the views of the root passed in, and bind only wraps the constructor.
 */
package app.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvefen.hikely.R
import com.velvefen.ui.widget.TrackMapView

/** Views of the track point editor (R.layout.edit_track) that EditTrackFragment keeps. */
class EditTrackBinding(val root: View) {
    val trackMap: TrackMapView = root.findViewById(R.id.edit_track_map)
    /** The header: back, title, selection texts, undo and save. */
    val contentLayout: View = root.findViewById(R.id.edit_track_header)
    val backIcon: View = root.findViewById(R.id.edit_track_back)
    val headerText: TextView = root.findViewById(R.id.edit_track_header_text)
    val positionText: TextView = root.findViewById(R.id.edit_track_position)
    val detailText: TextView = root.findViewById(R.id.edit_track_detail)
    /**
     * Despite its name, this is the header's undo view.
     */
    val statusIcon: ImageView = root.findViewById(R.id.edit_track_undo)
    /**
     * Despite its name, this is the header's save view.
     */
    val statText1: TextView = root.findViewById(R.id.edit_track_save)
    /** The bottom panel: statistics and the three delete buttons. */
    val bottomPanel: View = root.findViewById(R.id.edit_track_panel)
    /**
     * The six statistic texts sit in the bottom panel, each bound to its own id.
     */
    val pointCountText: TextView = root.findViewById(R.id.edit_track_points)
    val distanceText: TextView = root.findViewById(R.id.edit_track_distance)
    val elevationGainText: TextView = root.findViewById(R.id.edit_track_gain)
    val elevationLossText: TextView = root.findViewById(R.id.edit_track_loss)
    val moveTimeText: TextView = root.findViewById(R.id.edit_track_move_time)
    val caloriesText: TextView = root.findViewById(R.id.edit_track_calories)
    /**
     * In order, the primary, secondary and tertiary buttons are delete before, delete point and
     * delete after.
     */
    val primaryButton: View = root.findViewById(R.id.edit_track_delete_before)
    val secondaryButton: View = root.findViewById(R.id.edit_track_delete_point)
    val tertiaryButton: View = root.findViewById(R.id.edit_track_delete_after)

    companion object {
        fun bind(view: View) = EditTrackBinding(view)
    }
}
