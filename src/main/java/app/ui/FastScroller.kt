/*
 * Holds plain mutable thumb and track measurements that other objects write and read. Only a
 * change of state has an effect of its own.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * A list's fast-scroll thumbs: the track lengths, whether each thumb shows, and where it is.
 * ScrollListener(0, scroller) keeps them in step with the list's scrolling.
 */
class FastScroller(val recyclerView: RecyclerView, val minScrollThumb: Int) {
    var verticalTrackLength = 0
    var horizontalTrackLength = 0
    var verticalVisible = false
    var horizontalVisible = false
    var verticalThumbOffset = 0
    var verticalThumbLength = 0
    var horizontalThumbOffset = 0
    var horizontalThumbLength = 0
    private var current = 0

    /** 0: hidden, 1: showing. */
    val state: Int get() = current

    /**
     * Invalidating the list makes it redraw, so whatever is drawn for the thumbs picks up the new
     * state on the next frame.
     */
    fun setState(state: Int) {
        current = state
        recyclerView.invalidate()
    }
}
