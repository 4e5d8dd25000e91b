/*
 * Only the end of an animation is handled: target is cast to Hiking3DFragment and its ready flag
 * is set. Other Animator events keep the adapter's empty defaults.
 */
package app.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.trail.Hiking3DFragment

/** Hears an animation's end; [kind] 15: the 3D flyover's camera reached the route start, so it is ready to play. */
class AnimationListener(private val kind: Int, private val target: Any) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        (target as Hiking3DFragment).ready = true
    }
}
