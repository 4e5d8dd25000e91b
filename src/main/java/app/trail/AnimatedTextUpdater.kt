/*
 * Writes each animation frame's value into the TextView: kind 0 shows an Int with an "m" suffix,
 * any other kind a Float with one decimal.
 */
package app.trail

import android.animation.ValueAnimator
import android.widget.TextView
import java.util.Locale

class AnimatedTextUpdater(private val view: TextView, private val kind: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> view.text = "${animator.animatedValue as Int}m"
            else -> view.text = String.format(Locale.getDefault(), "%.1f", animator.animatedValue as Float)
        }
    }
}
