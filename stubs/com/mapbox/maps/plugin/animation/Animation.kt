// Stands in for Mapbox's map SDK (renderer): camera animation. Nothing is drawn, so the camera
// is set to the end of the animation at once.
package com.mapbox.maps.plugin.animation

import android.animation.Animator
import android.animation.TimeInterpolator
import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

class MapAnimationOptions(val owner: String?, val duration: Long?, val interpolator: TimeInterpolator?) {
    class Builder {
        private var duration: Long? = null
        fun duration(duration: Long) = apply { this.duration = duration }
        fun build() = MapAnimationOptions(null, duration, null)
    }

    companion object {
        fun mapAnimationOptions(block: Builder.() -> Unit) = Builder().apply(block).build()
    }
}

fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable {
    setCamera(cameraOptions)
    return Cancelable { }
}

/** The camera animations plugin of a map: an animation sets the end camera at once. */
class CameraAnimationsPlugin(val map: MapboxMap) {
    fun animateCamera(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions?, listener: Animator.AnimatorListener?): Cancelable =
        map.easeTo(cameraOptions, animationOptions)
}
