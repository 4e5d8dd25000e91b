// Stands in for Mapbox's map SDK (renderer): the viewport animation controller: the targets being
// animated, the value each kind of target last took, the anchor, and a count of updates (nothing
// is drawn); its end listener clears the running targets.
package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import animators.AnimationTarget
import com.mapbox.maps.ScreenCoordinate

enum class TargetKind { CENTER, ZOOM, BEARING, PITCH, PADDING, ANCHOR }

class AnimationController {
    val activeAnimations = LinkedHashSet<AnimationTarget>()
    val animationState = LinkedHashMap<TargetKind, Any?>()
    var anchor: ScreenCoordinate? = null
    var updates = 0

    fun anchor(point: ScreenCoordinate) {
        anchor = point
    }

    fun update() {
        updates++
    }

    companion object {
        @JvmStatic
        fun applyValue(target: AnimationTarget, value: Any?, state: MutableMap<TargetKind, Any?>) {
            state[target.kind()] = value
        }
    }
}

class AnimationListener(val kind: Int, val controller: AnimationController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        controller.activeAnimations.clear()
    }
}
