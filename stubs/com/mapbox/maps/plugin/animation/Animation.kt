// Stands in for Mapbox's map SDK (renderer): camera animation. Nothing is drawn, so the camera
// is set to the end of the animation at once.
package com.mapbox.maps.plugin.animation

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

class MapAnimationOptions(
    val owner: String?,
    val duration: Long?,
    val interpolator: TimeInterpolator?,
    val animatorListener: Animator.AnimatorListener? = null,
) {
    class Builder {
        private var duration: Long? = null
        private var animatorListener: Animator.AnimatorListener? = null
        fun duration(duration: Long) = apply { this.duration = duration }
        fun animatorListener(listener: Animator.AnimatorListener?) = apply { this.animatorListener = listener }
        fun build() = MapAnimationOptions(null, duration, null, animatorListener)
    }

    companion object {
        fun mapAnimationOptions(block: Builder.() -> Unit) = Builder().apply(block).build()
    }
}

fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable {
    // Sets the end camera at once and ignores the options, so no duration applies and no listener
    // is called. The returned Cancelable does nothing. Mapbox eases the camera over time instead.
    setCamera(cameraOptions)
    return Cancelable { }
}

/** Like easeTo; the given listener hears the (instant) animation start and end. */
fun MapboxMap.flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable {
    val listener = animationOptions?.animatorListener
    val animator = ValueAnimator.ofFloat(0f, 1f)
    listener?.onAnimationStart(animator)
    setCamera(cameraOptions)
    listener?.onAnimationEnd(animator)
    return Cancelable { }
}

/** The camera animations plugin of a map: an animation sets the end camera at once. */
class CameraAnimationsPlugin(val map: MapboxMap) {
    fun animateCamera(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions?, listener: Animator.AnimatorListener?): Cancelable =
        map.easeTo(cameraOptions, animationOptions)
}
