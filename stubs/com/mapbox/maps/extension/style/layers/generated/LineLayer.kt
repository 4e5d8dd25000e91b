// Stands in for Mapbox's map SDK (renderer): the line layer of the style DSL, which gathers its
// properties to be added to a style.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin

class LineLayer(val layerId: String, val sourceId: String) {
    val properties = hashMapOf("id" to Value(layerId), "type" to Value("line"), "source" to Value(sourceId))

    fun lineColor(color: String) = apply { properties["line-color"] = Value(color) }
    fun lineWidth(width: Double) = apply { properties["line-width"] = Value(width) }
    fun lineOpacity(opacity: Double) = apply { properties["line-opacity"] = Value(opacity) }
    fun lineCap(cap: LineCap) = apply { properties["line-cap"] = Value(cap.value) }
    fun lineJoin(join: LineJoin) = apply { properties["line-join"] = Value(join.value) }
}

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit) = LineLayer(layerId, sourceId).apply(block)
