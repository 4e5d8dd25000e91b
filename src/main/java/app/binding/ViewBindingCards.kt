/*
 * Keeps one feed card's views, resolved once by inflate, while the constructor only stores them.
 * Several field names differ from their ids, so only argument order links them.
 */
package app.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvefen.hikely.R

/** Views of a trail card in a feed (R.layout.item_trail_feed_card): map cover, source badge, title, user, date and figures. */
class ViewBindingCards(
    val root: ConstraintLayout,
    val image: ImageView,
    val idThumbnail: ImageView,
    val title: TextView,
    val name: TextView,
    val duration: TextView,
    val distance: TextView,
    val calories: TextView,
    val moveTime: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewBindingCards {
            val root = inflater.inflate(R.layout.item_trail_feed_card, parent, attachToParent) as ConstraintLayout
            // By position, idThumbnail gets feed_card_badge, name gets feed_card_user, duration
            // gets feed_card_date and calories gets feed_card_elevation. The ConstraintLayout cast
            // expects the card itself, which holds only with attachToParent false.
            return ViewBindingCards(
                root,
                root.findViewById(R.id.feed_card_image),
                root.findViewById(R.id.feed_card_badge),
                root.findViewById(R.id.feed_card_title),
                root.findViewById(R.id.feed_card_user),
                root.findViewById(R.id.feed_card_date),
                root.findViewById(R.id.feed_card_distance),
                root.findViewById(R.id.feed_card_elevation),
                root.findViewById(R.id.feed_card_move_time),
            )
        }
    }
}
