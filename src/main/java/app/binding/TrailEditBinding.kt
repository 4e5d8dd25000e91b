/*
 * Holds the trail info form's views for TrailEditFragment, resolving each id once when the binding
 * is built. The extra getters and Overlay expose the same views under other names used elsewhere
 * and hold no state of their own. loadingOverlay wraps the progress panel so code reaches the
 * panel through rootView.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.velvefen.hikely.R
import com.velvefen.ui.widget.TagView

/** Views of the trail info form (R.layout.fragment_trail_edit) that TrailEditFragment keeps. */
class TrailEditBinding(val root: View) {
    val etTitle: EditText = root.findViewById(R.id.trail_edit_title)
    val etDescription: EditText = root.findViewById(R.id.trail_edit_description)
    val ratingOverall: RatingBar = root.findViewById(R.id.trail_edit_rating)
    val ratingSight: RatingBar = root.findViewById(R.id.trail_edit_scenery)
    val tagView: TagView<String> = root.findViewById(R.id.trail_edit_tags)
    val tvTagCount: TextView = root.findViewById(R.id.trail_edit_tag_count)
    val btnSkip: TextView = root.findViewById(R.id.trail_edit_skip)
    val btnWrite: TextView = root.findViewById(R.id.trail_edit_save)
    val btnComplete: TextView = root.findViewById(R.id.trail_edit_publish)
    /**
     * findViewById takes its type from Overlay's parameter, so the panel must be a LinearLayout in
     * the layout.
     */
    val loadingOverlay = Overlay(root.findViewById(R.id.trail_edit_loading))
    val photoView: ImageView = root.findViewById(R.id.trail_edit_cover)
    val placeholder: View = root.findViewById(R.id.trail_edit_cover_placeholder)
    /** The title and description fields, as the button listener names them. */
    val titleInput get() = etTitle
    val descriptionInput get() = etDescription
    /** The progress panel, as the hub cases name it. */
    val loadingLayout get() = loadingOverlay

    /** The full-screen progress panel shown while the trail uploads. */
    class Overlay(val layout: LinearLayout) {
        /** The panel's own layout, as the hub cases name it. */
        val rootView get() = layout
    }

    companion object {
        /**
         * With attach true, inflate returns parent, and the ids are then looked up in the whole
         * parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            TrailEditBinding(inflater.inflate(R.layout.fragment_trail_edit, parent, attach))
    }
}
