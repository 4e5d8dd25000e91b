/*
 * Lets DiffUtil compare the adapter's current items with a new list, matching rows by id and
 * comparing contents with equals.
 */
package app.trail2

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback(
    val adapter: ListItemAdapter,
    val newItems: List<TrailPhotoMediaItem>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = adapter.items.size

    override fun getNewListSize(): Int = newItems.size

    /**
     * Reads adapter.items as the old list, so the diff must be calculated before the adapter
     * replaces it.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        adapter.items[oldItemPosition].id == newItems[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        adapter.items[oldItemPosition] == newItems[newItemPosition]
}
