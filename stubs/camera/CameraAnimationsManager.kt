// Stands in for Mapbox's map SDK (renderer): the camera animations plugin's registry of camera
// animators; an animator leaves it when it ends.
package camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import animators.CameraAnimatorBase

class CameraAnimationsManager {
    val animators = LinkedHashSet<CameraAnimatorBase<*>>()

    /** Drops the animators that are no longer running. */
    fun refresh() {
        animators.removeAll { !it.isRunning }
    }
}

class CameraAnimatorListener(val manager: CameraAnimationsManager, val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        manager.animators.remove(animation)
    }
}
