package app.views

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of an address search row (layout item_map_search_location): a place or a past query. */
class LocationItemBinding(
    val root: ConstraintLayout,
    val deleteButton: ImageButton,
    val icon: ImageView,
    val subtitle: TextView,
    val title: TextView,
)
