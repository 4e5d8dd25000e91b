/*
 * The drag state lives on TrackDetailFragment. A down records the start point and height. Moves
 * resize the map from that height once they pass the slop. Up or cancel animates to an end height
 * and resets the flags.
 */
package app.trail

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.bumptech.glide.e_2
import kotlin.math.abs

/**
 * Drags the track page's map height with the handle under it: a move past [touchSlop] starts the
 * drag, and on release the map settles fully open (200 dp) or closed, whichever is nearer.
 */
class TouchListener(private val fragment: TrackDetailFragment, private val touchSlop: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a running settle animation, so the finger takes over at the current
                // height.
                fragment.heightAnimator?.cancel()
                fragment.touchTracking = true
                fragment.dragging = false
                // rawY is in screen coordinates, so the offset stays right while the handle itself
                // moves.
                fragment.downDownY = event.rawY
                fragment.initialHeight = fragment.getCurrentHeight()
            }
            MotionEvent.ACTION_MOVE -> {
                // A move without a preceding down is not handled.
                if (!fragment.touchTracking) return false
                val dy = event.rawY - fragment.downDownY
                if (!fragment.dragging && abs(dy) > touchSlop) fragment.dragging = true
                // Example: a drag that starts at 120 and moves down 30 sets 150.
                if (fragment.dragging) fragment.setMapHeight(fragment.initialHeight + dy.toInt(), false)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (fragment.dragging) {
                    val full = e_2.k(200)
                    // Halfway rule against full, which is e_2.k(200): if full is 600, a height of
                    // 300 or more opens the map and 299 closes it.
                    fragment.animateHeight(if (fragment.getCurrentHeight() * 2 >= full) full else 0)
                }
                fragment.touchTracking = false
                fragment.dragging = false
            }
        }
        // Every other event is consumed, so the handle keeps receiving the gesture.
        return true
    }
}
