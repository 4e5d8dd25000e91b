/*
 * Shows TrailPhotoMediaItems as thumbnails with a selection overlay. submitItems diffs the new
 * list against the current one, swaps in the new list, rebuilds the id-to-position map and then
 * dispatches the changes. Holders read thumbSize, selectedIds, unavailableLocalIds and
 * onItemSelected from this adapter. A selection tap notifies with a payload, so only the overlay
 * state is rebound rather than the image.
 */
package app.trail2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemListBinding
import com.bumptech.glide.e_2

class ListItemAdapter(
    val selectedIds: LinkedHashSet<Long>,
    val unavailableLocalIds: Set<String>,
    val onItemSelected: (TrailPhotoMediaItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<TrailPhotoMediaItem> = emptyList()
    /**
     * Maps each item id to its index in items and is rebuilt on every submitItems; for duplicate
     * ids, the last index wins.
     */
    val positionById = java.util.HashMap<Long, Int>()
    val thumbSize = e_2.k(120)

    init {
        // Stable ids come from item.id, so ids must be unique within a list.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = items[position].id

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ListItemViewHolder2(
            this,
            ItemListBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListItemViewHolder2).loadThumbnail(items[position])
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        val vh = holder as ListItemViewHolder2
        // Merged notifications can carry several payloads, so membership is tested; a
        // selection-only change skips reloading the thumbnail.
        if (CHECKIN_PAYLOAD in payloads) {
            vh.updateSelection(items[position])
            return
        }
        vh.loadThumbnail(items[position])
    }

    fun submitItems(newItems: List<TrailPhotoMediaItem>) {
        val diff = DiffUtil.calculateDiff(
            ListDiffCallback(
                this,
                newItems,
            ),
        )
        // The list is assigned only after the diff, because the diff reads the old items through
        // the callback.
        items = newItems
        positionById.clear()
        for (i in items.indices) {
            positionById[items[i].id] = i
        }
        // Updates are dispatched after items and positionById hold the new list, so any rebind
        // they trigger sees the new data.
        diff.dispatchUpdatesTo(this)
    }

    companion object {
        /**
         * The holder sends this same string as a literal when a tap changes selection.
         */
        private const val CHECKIN_PAYLOAD: String = "selection_state"
    }
}
