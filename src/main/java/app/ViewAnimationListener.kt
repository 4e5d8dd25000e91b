/*
 * Relays each frame of a ValueAnimator to one target object, where kind selects both the type that
 * target is cast to and what the frame drives. Kinds 1, 2 and 4 read the animated value as a
 * Float, and kinds 0 and 3 ignore it here. Any other kind reads it as an Int, so the attached
 * animator must produce that type or the cast fails.
 */
package app

import android.animation.ValueAnimator
import android.view.View
import app.actionbar.ActionBarImpl
import animation.AnimatorUpdateHandler
import app.map.CompassController
import app.map.CompassView
import app.mapstyle.DeferredAction
import app.navigate.touch.FadingIconDelegate
import app.overlay.FadeOverlay
import app.support.ActionBarUpdateListener
import app.trail.TrackDetailFragment
import com.mapbox.maps.threading.AnimationThreadController

class ViewAnimationListener(
    val kind: Int,
    val target: Any
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Always uses kind 0; the view argument is not stored.
     */
    constructor(b1: ActionBarUpdateListener, view: View) : this(0, b1)

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val b1 = target as ActionBarUpdateListener
                (((b1.actionBar as ActionBarImpl).containerView.parent) as View).invalidate()
            }
            1 -> {
                val e = target as CompassController
                val animatedValue = animator.animatedValue as Float
                // Alpha follows the frame only while the value is below the configured opacity;
                // with an opacity of 0.8, a frame at 0.9 leaves the last alpha that was set.
                if (animatedValue < e.settings.opacity) {
                    val c = e.compassView
                        ?: throw UninitializedPropertyAccessException("lateinit property compassView has not been initialized")
                    (c as CompassView).setCompassAlpha(animatedValue)
                }
            }
            2 -> {
                val c = target as FadeOverlay
                val floatValue = animator.animatedValue as Float
                // A fraction of 0.5 gives a drawable alpha of 127, since 127.5 is truncated.
                c.drawable.setAlpha((255.0f * floatValue).toInt())
                c.fadeProgress = floatValue
            }
            3 -> {
                val d = target as AnimatorUpdateHandler
                AnimationThreadController.postOnMainThread(DeferredAction(5, animator, d))
            }
            4 -> {
                val p = target as FadingIconDelegate
                val floatValue = animator.animatedValue as Float
                p.iconView.setAlpha(floatValue)
            }
            else -> {
                val i = TrackDetailFragment.DEFAULT_TYPE
                val animatedValue = animator.animatedValue as Int
                (target as TrackDetailFragment).setMapHeight(animatedValue, true)
            }
        }
    }
}
