// Stands in for Mapbox's map SDK (renderer): the scale bar's placement options and their builder
// (values are kept; nothing is drawn).
package com.mapbox.maps.plugin.scalebar

data class ScaleBarOptions(
    val enabled: Boolean,
    val gravity: Int,
    val marginLeft: Float,
    val marginTop: Float,
    val marginRight: Float,
    val marginBottom: Float
)

class ScaleBarOptionsBuilder {
    var enabled = true
    var gravity = 0
    var marginLeft = 0f
    var marginTop = 0f
    var marginRight = 0f
    var marginBottom = 0f
}
