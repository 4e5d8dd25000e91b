package app.binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.card.MaterialCardView

/** Views of a trail card (layout item_trail_card): cover, map preview, title and figures. */
class TrailCardBinding(
    val root: CardView,
    val actionLayout: LinearLayout,
    val mapCard: MaterialCardView,
    val coverImage: ImageView,
    val mapImage: ImageView,
    val dateText: TextView,
    val difficultyText: TextView,
    val distanceText: TextView,
    val durationText: TextView,
    val elevationText: TextView,
    val titleText: TextView,
)
