// Stands in for Mapbox's map SDK (renderer): adding a DSL layer to a style.
package com.mapbox.maps.extension.style.layers

import com.mapbox.bindgen.Value
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.LineLayer

fun Style.addLayer(layer: LineLayer) {
    addStyleLayer(Value(layer.properties), null).error?.let { throw IllegalStateException(it) }
}
