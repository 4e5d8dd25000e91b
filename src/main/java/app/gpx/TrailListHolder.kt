/*
 * Shows a list of trails in a RecyclerView held in the shared binding and judges whether the list
 * is scrolled to its end. The adapter's click listener forwards to onTrailClick, and a
 * ScrollListener is attached when the holder is built. isNearBottom decides "at the bottom" from
 * the current layout.
 */
package app.gpx

import android.graphics.Rect
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CaseDispatcher
import app.common.SharedHolder
import app.map.search.TrailAdapter
import app.ui.RecyclerItemHolder
import app.ui.ScrollListener

class TrailListHolder(val binding: SharedHolder,
    onTrailClick: TrailStateHandler,
    val nearBottomListener: TrailStateHandler,
    val bottomStateListener: CaseDispatcher
) : RecyclerItemHolder(binding.first as FrameLayout) {
    var trailSource = ImportSource.LOCAL
    val parentRect = Rect()
    /**
     * isNearBottom reuses these rectangles on every call to receive global visible bounds, so it
     * allocates no new ones.
     */
    val childRect = Rect()
    val trailAdapter: TrailAdapter = TrailAdapter(ArrayList(), 0).apply {
        listener = SharedHolder(26, onTrailClick, this@apply, false)
    }
    init {
        val recyclerView = binding.second as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(itemView.context)
        recyclerView.adapter = trailAdapter
        recyclerView.addOnScrollListener(ScrollListener(2, this))
    }
    fun isNearBottom(): Boolean {
        // An empty item list counts as being at the bottom, but a non-empty list whose adapter
        // reports zero items does not.
        if (trailAdapter.items.isEmpty()) return true
        val itemCount = trailAdapter.itemCount
        if (itemCount == 0) return false

        val recyclerView = binding.second as RecyclerView
        val lm = (recyclerView.layoutManager as? LinearLayoutManager) ?: return false
        val lastPos = lm.findLastVisibleItemPosition()
        if (lastPos == RecyclerView.NO_POSITION) return false
        val lastView = lm.findViewByPosition(itemCount - 1) ?: return false
        val parentVisible = recyclerView.getGlobalVisibleRect(parentRect)
        val childVisible = lastView.getGlobalVisibleRect(childRect)
        if (!parentVisible || !childVisible) return false
        // 扣除底部 padding 带来的“伪可见”区域，允许 2px 的误差。
        val visibleBottom = parentRect.bottom - recyclerView.paddingBottom
        val threshold = 2
        // For example, a parent bottom of 1000 and a paddingBottom of 48 give 952, so a last-item
        // bottom of 954 passes and 955 fails.
        val lastReallyVisible = childRect.bottom <= visibleBottom + threshold
        return lastPos >= itemCount - 1 && lastReallyVisible && !recyclerView.canScrollVertically(1)
    }
}
