package app.animation

import com.mapbox.maps.plugin.animation.MapAnimationOptions

/** A camera animation's owner, duration and interpolator, under the name its callers use. */
typealias AnimationOptions = MapAnimationOptions
