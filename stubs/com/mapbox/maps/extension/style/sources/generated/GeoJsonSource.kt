// Stands in for Mapbox's map SDK (renderer): the GeoJSON source of the style DSL. Once added to
// a style, new data set on it goes into that style's source.
package com.mapbox.maps.extension.style.sources.generated

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Value
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.maps.Style

class GeoJsonSource(val sourceId: String) {
    var data: String = ""
        private set
    internal var style: Style? = null

    fun geometry(geometry: Geometry) = apply {
        // Sets the data on this thread at once; Mapbox serializes and sends GeoJSON data to the
        // style asynchronously.
        data = geometry.toJson()
        style?.setStyleSourceProperty(sourceId, "data", Value(data))
    }

    fun featureCollection(value: FeatureCollection) = apply {
        data = value.toJson()
        style?.setStyleSourceProperty(sourceId, "data", Value(data))
    }

    /** Where the source reports its data errors: the main thread. */
    val handler by lazy { Handler(Looper.getMainLooper()) }

    companion object
}

fun geoJsonSource(id: String, block: GeoJsonSource.() -> Unit) = GeoJsonSource(id).apply(block)
