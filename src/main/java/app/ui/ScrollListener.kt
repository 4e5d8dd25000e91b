/*
 * Forwards RecyclerView scroll events to one of three targets chosen by kind. Kind 0 resizes and
 * positions a FastScroller's thumbs. Kind 1 requests the next page of a TrailListFragment. Any
 * other kind reports bottom proximity to a TrailListHolder. The target must be the class its kind
 * expects.
 */
package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gpx.TrailListHolder
import app.map.search.TrailListFragment

class ScrollListener(
    val kind: Int,
    val target: Any?
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            0 -> {
                val hOffset = rv.computeHorizontalScrollOffset()
                val vOffset = rv.computeVerticalScrollOffset()
                val f = target as FastScroller
                val vRange = f.recyclerView.computeVerticalScrollRange()
                val vTrack = f.verticalTrackLength
                // A thumb shows only when the content exceeds the track and the track is at least
                // minScrollThumb long.
                f.verticalVisible = vRange - vTrack > 0 && vTrack >= f.minScrollThumb
                val hRange = f.recyclerView.computeHorizontalScrollRange()
                val hTrack = f.horizontalTrackLength
                f.horizontalVisible = hRange - hTrack > 0 && hTrack >= f.minScrollThumb
                if (!f.verticalVisible && !f.horizontalVisible) {
                    // When both thumbs are hidden, state is forced to 0. When a thumb shows, only
                    // states 0 and 1 become 1, and other states are left unchanged.
                    if (f.state != 0) f.setState(0)
                } else {
                    if (f.verticalVisible) {
                        val center = (vTrack / 2.0f).toFloat()
                        // With track 1000, range 4000 and offset 1000, the offset is (500 + 1000)
                        // * 1000 / 4000 = 375.
                        f.verticalThumbOffset = ((center + vOffset) * vTrack / vRange).toInt()
                        // Integer division: 1000 * 1000 / 4000 gives a 250 px thumb, capped at the
                        // track length.
                        f.verticalThumbLength = minOf(vTrack, vTrack * vTrack / vRange)
                    }
                    if (f.horizontalVisible) {
                        val center = (hTrack / 2.0f).toFloat()
                        f.horizontalThumbOffset = ((center + hOffset) * hTrack / hRange).toInt()
                        f.horizontalThumbLength = minOf(hTrack, hTrack * hTrack / hRange)
                    }
                    if (f.state == 0 || f.state == 1) f.setState(1)
                }
            }
            1 -> {
                val lm = (rv.layoutManager as LinearLayoutManager)
                val visible = lm.childCount
                val total = lm.itemCount
                val firstVisible = lm.findFirstVisibleItemPosition()
                val f = target as TrailListFragment
                // Load the next page once the end of the list is visible
                if (!f.viewModel.loading && f.viewModel.hasMore && visible + firstVisible >= total && firstVisible >= 0) {
                    f.viewModel.loadPage(f.pageInfo)
                }
            }
            else -> {
                val holder = target as TrailListHolder
                val nearBottom = holder.isNearBottom()
                // Bottom state is reported on every scroll, but the near-bottom listener fires
                // only when not scrolling upward.
                holder.bottomStateListener(holder.trailSource, nearBottom)
                if (dy >= 0 && nearBottom) {
                    holder.nearBottomListener(holder.trailSource)
                }
            }
        }
    }
}
