/*
 * Long-press handler for a ResultAdapter row that passes the row's item and its view to the
 * adapter's onItemAction.
 */
package app.map.search

import android.view.View

class TrailLongClickListener(
    val holder: LinearLayoutViewHolder,
    val adapter: ResultAdapter
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val position = holder.bindingAdapterPosition
        // -1 is RecyclerView.NO_POSITION, meaning the row is no longer bound; the press is then
        // not consumed.
        if (position == -1) {
            return false
        }
        // Even with no action set, the press is reported as consumed.
        val callback = adapter.onItemAction ?: return true
        val entry = adapter.items[position]
        callback.invoke(entry, holder.itemView)
        return true
    }
}
