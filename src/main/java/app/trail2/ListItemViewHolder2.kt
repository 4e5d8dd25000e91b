/*
 * Binds one media item: Glide loads its uri center-cropped to a thumbSize square, and then the
 * selection state is applied. An item whose localId is unavailable gets the overlay, is dimmed and
 * disabled, and receives no click handler. Any other item toggles its id in the adapter's shared
 * selectedIds on tap, asks for a selection-only rebind and then reports the item.
 */
package app.trail2

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemListBinding
import com.bumptech.glide.Glide

class ListItemViewHolder2(
    val adapter: ListItemAdapter,
    val binding: ItemListBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun loadThumbnail(item: TrailPhotoMediaItem) {
        Glide.with(binding.thumbnail)
            .load(item.uri)
            .override(adapter.thumbSize, adapter.thumbSize)
            .centerCrop()
            .dontAnimate()
            .into(binding.thumbnail)
        // The selection state is applied on every full bind because holders are reused for
        // different items.
        updateSelection(item)
    }

    fun updateSelection(item: TrailPhotoMediaItem) {
        val unavailable = item.localId in adapter.unavailableLocalIds
        binding.overlay.visibility =
            if (item.id in adapter.selectedIds || unavailable) android.view.View.VISIBLE else android.view.View.GONE
        binding.root.isEnabled = !unavailable
        binding.root.alpha = if (unavailable) 0.72f else 1f
        if (unavailable) {
            // The listener is cleared explicitly, since a reused holder may still carry one from
            // an earlier available item.
            binding.root.setOnClickListener(null)
            return
        }
        binding.root.setOnClickListener {
            // The adapter's set is shared with the sheet, which counts it after the callback.
            if (!adapter.selectedIds.remove(item.id)) adapter.selectedIds.add(item.id)
            // The position is read at tap time, so it reflects moves made after this item was
            // bound.
            adapter.notifyItemChanged(bindingAdapterPosition, "selection_state")
            adapter.onItemSelected(item)
        }
    }
}
