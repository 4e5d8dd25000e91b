/*
 * Holds one offline trail card's views so a list can fill a card without repeated lookups. inflate
 * creates the card and resolves the child ids once; the constructor only stores them.
 */
package app.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.velvefen.hikely.R

/** Views of an offline trail card (R.layout.item_offline_trail_card): cover, title, figures, size and a more button. */
class OfflineTrailCardBinding(
    val root: MaterialCardView,
    val title: TextView,
    val distance: TextView,
    val elevation: TextView,
    val duration: TextView,
    val size: TextView,
    val thumbnail: ImageView,
    val more: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OfflineTrailCardBinding {
            // The cast relies on attachToParent being false: with true, inflate returns parent
            // rather than the card, and the cast fails unless the parent is itself a
            // MaterialCardView.
            val root = inflater.inflate(R.layout.item_offline_trail_card, parent, attachToParent) as MaterialCardView
            return OfflineTrailCardBinding(
                root,
                root.findViewById(R.id.offline_card_title),
                root.findViewById(R.id.offline_card_distance),
                root.findViewById(R.id.offline_card_elevation),
                root.findViewById(R.id.offline_card_duration),
                root.findViewById(R.id.offline_card_size),
                root.findViewById(R.id.offline_card_thumbnail),
                root.findViewById(R.id.offline_card_more),
            )
        }
    }
}
