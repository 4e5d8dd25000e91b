/*
 * Binds TrailList items from the differ's current list into rows. Each row shows a title, a
 * formatted count, a cover image and a checkbox. The checkbox state comes from the selection set
 * shared with TrailDetailFragment. Clicks on the checkbox and on the whole row each go to a
 * MultiClickListener carrying the row position, a mode and the item.
 */
package app.trail2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.model.TrailList
import app.res.StringResources
import app.trail.ItemDiffCallback
import app.ui.RecyclerItemHolder
import app.ui.SimpleAdapter
import app.views.ViewGroupBinding
import com.bumptech.glide.Glide

class TrailSelectAdapter(
    val selectedIds: LinkedHashSet<String>,
    @JvmField
    val onItemToggle: TrailClickHandler
) : SimpleAdapter(ItemDiffCallback(1)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerItemHolder {
        val binding = ViewGroupBinding.inflate(
            LayoutInflater.from(parent.context), parent
        )
        return ListItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerItemHolder, position: Int) {
        holder as ListItemViewHolder
        val item = differ.currentList[position] as TrailList
        val b = holder.binding
        (b.fifth as TextView).text = item.title
        (b.fourth as TextView).text = StringResources.getString(2131755521).format(item.count)

        val cover = b.third as ImageView
        // Both branches set scaleType, because a recycled view keeps whatever the previous item
        // left. An empty coverUrl shows a bundled image and makes no network load.
        if (item.coverUrl.isEmpty()) {
            cover.scaleType = ImageView.ScaleType.CENTER_INSIDE
            cover.setImageResource(2131165440)
        } else {
            cover.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(cover.context)
                .load(item.coverUrl)
                .placeholder(2131034280)
                .error(2131034279)
                .centerCrop()
                .into(cover)
        }

        val check = b.second as CheckBox
        check.visibility = View.VISIBLE
        // Read from the shared set on every bind, so a rebind reflects toggles made anywhere else.
        check.isChecked = selectedIds.contains(item.id)
        check.setOnClickListener(MultiClickListener(position, 0, this, item))
        holder.itemView.setOnClickListener(MultiClickListener(position, 1, this, item))
    }
}
