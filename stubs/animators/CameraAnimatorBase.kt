// Stands in for Mapbox's map SDK (renderer): a camera animator (a value animator of one camera
// option) and the listeners registered on it.
package animators

import android.animation.Animator
import android.animation.ValueAnimator

open class CameraAnimatorBase<T> : ValueAnimator() {
    fun registerListener(listener: Animator.AnimatorListener) {
        addListener(listener)
    }
}
