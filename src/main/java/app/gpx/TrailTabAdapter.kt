package app.gpx

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CaseDispatcher
import app.common.SharedHolder
import app.model.Trail

/**
 * The pages of the "Mine" tab, one trail list per [ImportSource] in its declared order; [tabLists]
 * holds each page's trails.
 */
class TrailTabAdapter(
    val onLoadMore: TrailStateHandler,
    val onClickTrail: TrailStateHandler,
    val onPlayTrail: CaseDispatcher,
) : RecyclerView.Adapter<TrailListHolder>() {
    val tabLists = linkedMapOf<ImportSource, List<Trail>>()

    override fun getItemCount(): Int = ImportSource.values().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailListHolder {
        val frame = FrameLayout(parent.context)
        frame.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val list = RecyclerView(parent.context)
        frame.addView(list, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return TrailListHolder(SharedHolder(frame, list), onClickTrail, onLoadMore, onPlayTrail)
    }

    override fun onBindViewHolder(holder: TrailListHolder, position: Int) {
        val source = ImportSource.values()[position]
        holder.trailSource = source
        holder.trailAdapter.items.clear()
        holder.trailAdapter.items.addAll(tabLists[source] ?: emptyList())
        holder.trailAdapter.notifyDataSetChanged()
    }
}
