package app.gestures

import com.mapbox.maps.plugin.gestures.GesturesPlugin

/** The map's gestures plugin, under the name its callers use. */
typealias MapGesturesImpl = GesturesPlugin
