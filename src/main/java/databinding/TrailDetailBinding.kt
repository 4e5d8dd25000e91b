/*
 * Looks up every view of the trail detail layout once, while the binding is constructed. The
 * gallery view goes to the GalleryBinding superclass, whose constructor runs before any of the
 * fields here is looked up. Each field is a findViewById on root and is declared non-null, so a
 * layout that lacks any of these ids fails while the binding is built, not later when the view is
 * first used. Callers get a binding only through bind, which requires the inflated root to be a
 * ConstraintLayout.
 */
package databinding

import android.view.View
import app.binding.GalleryBinding
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.button.MaterialButton
import com.velvefen.hikely.R
import com.velvefen.ui.widget.TagView
import com.velvefen.ui.widget.TrackMapView

/** Views of the trail detail page (R.layout.trail_detail) that TrailDetailFragment and its callbacks use. */
class TrailDetailBinding(val root: androidx.constraintlayout.widget.ConstraintLayout) : GalleryBinding(root.findViewById(R.id.gallery)) {
    val scrollView: ScrollView = root.findViewById(R.id.scroll_view)
    val coverImage: ImageView = root.findViewById(R.id.cover_image)
    val titleText: TextView = root.findViewById(R.id.title_text)
    val subtitleText: TextView = root.findViewById(R.id.subtitle_text)
    val trailIdText: TextView = root.findViewById(R.id.trail_id_text)
    val liveBadge: TextView = root.findViewById(R.id.live_badge)
    val ratingBar: RatingBar = root.findViewById(R.id.rating_bar)
    /**
     * Typed for String tags, but the generic type isn't checked at runtime, so it holds only as
     * long as callers add strings.
     */
    val tagView: TagView<String> = root.findViewById(R.id.tag_view)
    val descriptionText: TextView = root.findViewById(R.id.description_text)
    val distanceValue: TextView = root.findViewById(R.id.distance_value)
    val distanceUnit: TextView = root.findViewById(R.id.distance_unit)
    val elevationGainValue: TextView = root.findViewById(R.id.elevation_gain_value)
    val elevationLossValue: TextView = root.findViewById(R.id.elevation_loss_value)
    val durationValue: TextView = root.findViewById(R.id.duration_value)
    val moveTimeValue: TextView = root.findViewById(R.id.move_time_value)
    val speedValue: TextView = root.findViewById(R.id.speed_value)
    val timeContainer: LinearLayout = root.findViewById(R.id.time_container)
    val rangeText: TextView = root.findViewById(R.id.range_text)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val startTimeText: TextView = root.findViewById(R.id.start_time_text)
    val nowTimeText: TextView = root.findViewById(R.id.now_time_text)
    val endTimeText: TextView = root.findViewById(R.id.end_time_text)
    val trackMap: TrackMapView = root.findViewById(R.id.track_map)
    val ratingView: MaterialButton = root.findViewById(R.id.rating_view)
    val navButton: MaterialButton = root.findViewById(R.id.nav_button)
    val downloadButton: MaterialButton = root.findViewById(R.id.download_button)
    val downloadProgress: ProgressBar = root.findViewById(R.id.download_progress)
    val chart: LineChart = root.findViewById(R.id.chart)
    val photoContainer: LinearLayout = root.findViewById(R.id.photo_container)
    val favoriteButton: ImageButton = root.findViewById(R.id.favorite_button)
    val shareButton: ImageButton = root.findViewById(R.id.share_button)
    val fullscreenButton: ImageButton = root.findViewById(R.id.fullscreen_button)
    val actionButton: MaterialButton = root.findViewById(R.id.action_button)
    val bottomLayout: LinearLayout = root.findViewById(R.id.bottom_layout)
    val actionLayout: LinearLayout = root.findViewById(R.id.action_layout)
    val progressOverlay: FrameLayout = root.findViewById(R.id.progress_overlay)

    companion object {
        // The cast throws ClassCastException when the inflated root is not a ConstraintLayout, so
        // bind suits only layouts with that root type.
        fun bind(view: View) = TrailDetailBinding(view as androidx.constraintlayout.widget.ConstraintLayout)
    }
}
