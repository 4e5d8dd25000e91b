package app.map.search

import app.ui.RecyclerItemHolder
import app.views.LocationItemBinding

/** Holder of an address search row; the adapter is kept for the row's click listeners. */
internal class LocationViewHolder(
    val adapter: SearchAdapter,
    val binding: LocationItemBinding,
) : RecyclerItemHolder(binding.root)
