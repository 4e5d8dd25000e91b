/*
 * Collects the track detail page's views (map area, hero card with its figures, elevation chart,
 * photo strip and action buttons) into one object built once per inflate. The constructor only
 * keeps its arguments, and inflate creates the layout and resolves every id. The photo strip views
 * are also reached through the tabStrip and tabScroller extensions.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.button.MaterialButton
import com.velvefen.hikely.R
import com.velvefen.ui.widget.TrackMapView

/** Views of the track detail page (R.layout.track_detail) that TrackDetailFragment keeps. */
class MapBinding(
    val root: View,
    val mapContainer: View,
    val trackMap: TrackMapView,
    val mapButton: View,
    val touchLayout: View,
    val heroCard: View,
    val cardView: LinearLayout,
    val titleText: TextView,
    val statsLayout: LinearLayout,
    val distanceText: TextView,
    val durationText: TextView,
    val elevationGainText: TextView,
    val divider: View,
    val infoLayout: View,
    val lineChart: LineChart,
    val chartEmptyView: View,
    val photoPanel: View,
    val photoScroll: HorizontalScrollView,
    val photoList: LinearLayout,
    val actionLayout: LinearLayout,
    val favoriteButton: MaterialButton,
    val rateButton: MaterialButton,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MapBinding {
            val root = inflater.inflate(R.layout.track_detail, parent, attachToParent)
            // The 21 views after root go by position and must follow the constructor's order. Each
            // findViewById type is taken from the matching parameter, so a missing id or a view of
            // the wrong class throws here. With attachToParent true, inflate returns the parent,
            // and the lookups search all of it.
            return MapBinding(
                root, root.findViewById(R.id.map_container), root.findViewById(R.id.track_map),
                root.findViewById(R.id.map_button), root.findViewById(R.id.touch_layout),
                root.findViewById(R.id.hero_card), root.findViewById(R.id.card_view),
                root.findViewById(R.id.title_text), root.findViewById(R.id.stats_layout),
                root.findViewById(R.id.distance_text), root.findViewById(R.id.duration_text),
                root.findViewById(R.id.elevation_gain_text), root.findViewById(R.id.divider),
                root.findViewById(R.id.info_layout), root.findViewById(R.id.line_chart),
                root.findViewById(R.id.chart_empty_view), root.findViewById(R.id.photo_panel),
                root.findViewById(R.id.photo_scroll), root.findViewById(R.id.photo_list),
                root.findViewById(R.id.action_layout), root.findViewById(R.id.favorite_button),
                root.findViewById(R.id.rate_button),
            )
        }
    }
}
