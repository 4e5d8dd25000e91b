package camera

import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo as easeCamera

/** How an eased camera move runs: its length in milliseconds. */
class CameraAnimationOptions(val duration: Long)

/** Eases the camera to [options] over the animation's duration. */
fun MapboxMap.easeTo(options: CameraOptions, animation: CameraAnimationOptions): Cancelable =
    easeCamera(options, MapAnimationOptions.mapAnimationOptions { duration(animation.duration) })
