package app.navigate.touch

import android.animation.ValueAnimator
import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.navigate.NavigateAnimationListener
import app.ui.TapDebouncer
import com.velvefen.hikely.NavigateActivity

/** Touch listeners rolled into one block; [target] picks which one handles the event. */
class TouchHandler(
    val target: Int,
    val owner: Any,
) : View.OnTouchListener {

    /**
     * Target 0 treats the owner as a TapDebouncer; any other value treats it as a
     * NavigateActivity, so the owner passed in must match or the cast throws.
     */
    override fun onTouch(view: View, event: MotionEvent) = when (target) {
        0 -> dispatchTapEvent(view, event)
        else -> dispatchLongPressEvent(view, event)
    }

    // ── the tap-debounce listener ──
    private fun dispatchTapEvent(view: View, event: MotionEvent): Boolean {
        val tap = owner as TapDebouncer
        if (event.action == MotionEvent.ACTION_UP) {
            // A release more than 300 ms after the previous one disarms before dispatching
            if (SystemClock.uptimeMillis() - tap.lastTapTime !in 0L..300L) {
                tap.armed = false
            }
            tap.dispatch()
            // Re-arming and stamping the time after dispatch means the next release is measured
            // from this release, not from the press.
            tap.armed = true
            tap.lastTapTime = SystemClock.uptimeMillis()
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false
    }

    // ── the countdown-ring long-press gesture ──
    private fun dispatchLongPressEvent(view: View, event: MotionEvent): Boolean {
        val act = owner as NavigateActivity
        val action = event.action
        val runnable = act.longPressRunnable
        val handler: Handler = act.longPressHandler
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                act.isPressPending = true
                act.binding.header.holdButton.alpha = 0.5f
                act.binding.holdOverlay.visibility = View.VISIBLE
                act.binding.countdownRing.setProgress(0f)
                // Cancelling any running fill first keeps two animators from driving the ring at
                // once.
                act.progressAnimator?.cancel()
                // Fill the ring over 2 s; the delayed runnable fires the long press when it completes
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 2000L
                animator.addUpdateListener(NavigateAnimationListener(act, 1))
                animator.start()
                act.progressAnimator = animator
                // The delay matches the animator duration, so the long press fires as the ring
                // reaches full.
                handler.postDelayed(runnable, 2000L)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Removing the callback before checking the flag keeps a late release from firing
                // both the long and the short press.
                handler.removeCallbacks(runnable)
                act.binding.header.holdButton.alpha = 1f
                // Released before the long press fired: treat it as a short press
                if (act.isPressPending) {
                    act.isPressPending = false
                    act.onShortPress()
                }
            }

            else -> return false
        }
        // Consuming the down event is what keeps UP and CANCEL coming to this listener.
        return true
    }
}
