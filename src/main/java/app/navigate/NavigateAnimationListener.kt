/*
 * Forwards animator frames to the navigate screen: mode 0 casts each value to Int as the bottom
 * sheet height, and any other mode casts it to Float as countdown ring progress, so the animator's
 * value type must match the mode.
 */
package app.navigate

import android.animation.ValueAnimator
import com.velvefen.hikely.NavigateActivity

class NavigateAnimationListener(
    val activity: NavigateActivity,
    val mode: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> {
                activity.setBottomSheetHeight(animator.animatedValue as Int)
            }

            else -> {
                activity.binding.countdownRing.setProgress(animator.animatedValue as Float)
            }
        }
    }
}
