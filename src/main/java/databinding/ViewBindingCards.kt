package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvefen.ui.widget.TrackMapView

/** Views of the live-track watch screen (R.layout.activity_livetrack_watch) that LiveTrackWatchActivity keeps. */
class ViewBindingCards(
    val root: ConstraintLayout,
    val backButton: ImageView,
    val mapView: TrackMapView,
    val elevationText: TextView,
    val distanceText: TextView,
    val timeText: TextView,
    val stateText: TextView,
    val headerText: TextView,
    val countText: TextView,
    val countLayout: LinearLayout,
)
