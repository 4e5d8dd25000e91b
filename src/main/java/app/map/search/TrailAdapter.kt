/*
 * A RecyclerView adapter that shows Trail objects in one of two layouts, fixed by viewType at
 * construction. Mode 0 shows compact rows, plus a single empty-state row while the list is empty.
 * Any other mode shows larger cards with a map cover image and a source badge. In both modes a tap
 * builds a ClickDispatcher holding the bound position, the mode number and this adapter.
 */
package app.map.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.TrailRowBinding
import app.binding.ViewBindingCards
import app.format.formatDuration
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.velvefen.R
import app.model.Trail
import java.io.File
import kotlin.math.roundToInt
import java.util.ArrayList

class TrailAdapter(
    val items: ArrayList<Trail>,
    val viewType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: IndexCallback? = null

    // Mode 0 shows a single placeholder row while the list is empty
    override fun getItemCount(): Int = when (viewType) {
        // An empty list gives 1 in mode 0, for the empty-state row, and three trails give 3. Other
        // modes give the plain size, so an empty list shows nothing.
        0    -> if (items.isEmpty()) 1 else items.size
        else -> items.size
    }


    override fun getItemViewType(position: Int): Int = when (viewType) {
        0 -> {
            // Only an empty list produces type 1, which can only be at position 0 and selects the
            // item_empty layout.
            if (items.isEmpty()) 1 else 0
        }
        else -> super.getItemViewType(position)
    }

    /**
     * mViewType is the per-row type and is consulted only in mode 0. Every other mode inflates a
     * card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, mViewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                if (mViewType == 1) {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_empty, parent, false)
                    ViewHolder(view)
                } else {
                    val binding = TrailRowBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                    LinearItemViewHolder(binding)
                }
            }

            else -> {
                val binding =
                    ViewBindingCards.inflate(LayoutInflater.from(parent.context), parent, false)
                ConstraintViewHolder(binding)
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                // The empty-state holder has nothing to bind. Returning here also avoids reading
                // items[0] from an empty list.
                if (holder !is LinearItemViewHolder) return
                val item = items[position]
                holder.binding.apply {
                    idTitle.text = item.displayTitle
                    // The difficulty view is visible only for trails without an id.
                    mDifficulty.isVisible = item.hasNoId()
                    distance.text = item.distanceText
                    // The calories view shows the rounded elevation gain with no unit, for example
                    // 87.6 gives "88".
                    calories.text = item.elevationGain.roundToInt().toString()
                    moveTime.text = item.moveTime.formatDuration()
                    // The duration view shows Trail.datePrefix of the start time, not a duration.
                    duration.text = Trail.datePrefix(item.startTime)
                    // Trails without an id load their cover from the local file path, while all
                    // others load thumbnailUrl.
                    if (item.hasNoId()) {
                        // Local cover file, keyed by path and modification time
                        val coverFile = File(item.localMapCover)
                        Glide.with(idThumbnail.context)
                            .load(coverFile)
                            .signature(ObjectKey(coverFile.absolutePath + ":" + coverFile.lastModified()))
                            .placeholder(2131034280)
                            .error(2131034279)
                            .centerCrop()
                            .into(idThumbnail)
                    } else {
                        Glide.with(idThumbnail.context)
                            .load(item.thumbnailUrl)
                            .placeholder(2131034280)
                            .error(2131034279)
                            .centerCrop()
                            .into(idThumbnail)
                    }
                }
                // The position is captured at bind time, so any change to items needs a notify
                // call that rebinds the affected rows for taps to report the right position.
                holder.itemView.setOnClickListener(ClickDispatcher(position, 0, this))
            }

            else -> {
                // Unchecked cast; in non-zero modes onCreateViewHolder only creates
                // ConstraintViewHolder.
                holder as ConstraintViewHolder
                val item = items[position]
                holder.binding.apply {
                    title.text = item.title
                    duration.text = item.startDate
                    name.text = item.user
                    distance.text = item.distanceText
                    calories.text = item.elevationGain.roundToInt().toString()
                    moveTime.text = item.moveTime.formatDuration()

                    Glide.with(image.context)
                        .load(item.getMapCoverUrl(600))
                        .placeholder(2131034280)
                        .error(2131034279)
                        .centerCrop()
                        .into(image)

                    // A src of 1 shows the snow badge and 2 the hut badge. Any other value clears
                    // the image with resource 0, so a recycled card does not keep an old badge.
                    when (item.src) {
                        1 -> idThumbnail.setImageResource(R.drawable.snow)
                        2 -> idThumbnail.setImageResource(R.drawable.hut)
                        else -> idThumbnail.setImageResource(0)
                    }
                }
                // Card taps pass mode 1, while mode 0 rows pass 0.
                holder.itemView.setOnClickListener(ClickDispatcher(position, 1, this))
            }
        }

    }

}
