/*
 * Packs three untyped arguments and a kind selector into one zero-argument callable. invoke()
 * casts first, second and third to the types each kind expects, so callers must supply them in
 * exactly that order or a ClassCastException follows.
 */
package maps.plugin

import animation.AnimationController
import animation.AnimationListener
import animation.TargetKind
import animators.AnimationTarget
import app.callbacks.TagClickCallback
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.geofencing.MapGeofencingConsent
import com.mapbox.maps.module.MapTelemetry
import kotlin.jvm.internal.Lambda

class AnimationAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Lambda<Any?>(0), TagClickCallback {

    override fun invoke(): Any = when (this.kind) {
        // Kind 0 builds a SourceLayerHelper from the map inside the binding in first, the
        // telemetry in second and the geofencing consent in third.
        0 -> SourceLayerHelper(
            (this.first as ViewBindingCards).map as MapboxMap,
            this.second as MapTelemetry,
            this.third as MapGeofencingConsent,
        )
        // Kind 1 marks the target active, applies its current animated value to the controller
        // state, moves the anchor only for ANCHOR targets, then calls update().
        1 -> {
            val animator = this.third as ValueAnimator
            val controller = this.first as AnimationController
            controller.activeAnimations.add(this.second as AnimationTarget)
            val target = this.second as AnimationTarget
            AnimationController.applyValue(target, target.getAnimatedValue(), controller.animationState)
            if (target.kind() == TargetKind.ANCHOR) {
                controller.anchor(animator.animatedValue as ScreenCoordinate)
            }
            controller.update()
            Unit
        }
        else -> {
            // Any other kind attaches a fresh controller listener and the given adapter to the
            // animator set, in that order.
            val listener = AnimationListener(0, this.third as AnimationController)
            val animatorSet = this.first as AnimatorSet
            animatorSet.addListener(listener)
            val adapter = this.second as AnimatorListenerAdapter
            animatorSet.addListener(adapter)
            Unit
        }
    }
}
