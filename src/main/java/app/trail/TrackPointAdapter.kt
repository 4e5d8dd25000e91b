/*
 * Shows track points in a RecyclerView. Each row displays the item's idx followed by a period,
 * then its title. A tap reaches a TaggedClickListener built with code 4, this adapter and the
 * item.
 */
package app.trail

import android.view.LayoutInflater
import android.view.ViewGroup
import dispatch.DispatchFunction
import app.model.HotWord
import app.navigate.TaggedClickListener
import app.ui.RecyclerItemHolder
import app.ui.SimpleAdapter

class TrackPointAdapter(
    val listener: DispatchFunction
) : SimpleAdapter(ItemDiffCallback(0)) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.track_point_item, parent, false)
        return TrackPointViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerItemHolder,
        position: Int
    ) {
        val viewHolder = holder as TrackPointViewHolder
        // The cast means the list must hold only HotWord items.
        val pointItem = getItem(position) as HotWord
        viewHolder.numberText.text = "${pointItem.idx}."
        viewHolder.nameText.text = pointItem.title
        // A new listener is made on every bind, so a recycled holder always carries the item it
        // shows now.
        val clickListener = TaggedClickListener(
            4,
            this,
            pointItem
        )
        viewHolder.itemView.setOnClickListener(clickListener)
    }
}
