// Stands in for Mapbox's map SDK (renderer): adding a DSL source to a style.
package com.mapbox.maps.extension.style.sources

import com.mapbox.bindgen.Value
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

fun Style.addSource(source: GeoJsonSource) {
    addStyleSource(source.sourceId, Value(hashMapOf("type" to Value("geojson"), "data" to Value(source.data))))
        .error?.let { throw IllegalStateException(it) }
    source.style = this
}

/** The style's source [sourceId] as a source bound to the style, or null when the style has none. */
fun Style.getSource(sourceId: String): GeoJsonSource? =
    if (styleSourceExists(sourceId)) GeoJsonSource(sourceId).also { it.style = this } else null
