package app.animation

import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin

/** The map's camera animations plugin, under the name its callers use. */
typealias CameraAnimationsImpl = CameraAnimationsPlugin
