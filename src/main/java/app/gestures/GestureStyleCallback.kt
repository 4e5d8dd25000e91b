package app.gestures

import com.mapbox.maps.Style

/** What the gestures plugin runs once the map's style is loaded. */
typealias GestureStyleCallback = (Style) -> Unit
