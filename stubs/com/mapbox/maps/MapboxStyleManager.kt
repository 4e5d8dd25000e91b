// Stands in for Mapbox's map SDK (renderer): the style manager's custom layers (hosts that would
// draw them) and the properties set on layers, kept by layer id, and the last loading error it was
// told of (nothing is drawn).
package com.mapbox.maps

import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.bindgen.Value
import rendering.LayerRenderHost

open class MapboxStyleManager {
    val customLayers = LinkedHashMap<String, LayerRenderHost>()
    val layerProperties = LinkedHashMap<String, Value>()
    /** GeoJSON data set on sources, kept by source id with the data id it came under. */
    val sourceData = LinkedHashMap<String, Pair<String, GeoJSONSourceData>>()

    /** The last loading error reported through [mapLoadingErrorDelegate]. */
    var lastLoadingError: MapLoadingError? = null
    var mapLoadingErrorDelegate = MapLoadingErrorDelegate { lastLoadingError = it }

    /**
     * The position is ignored here, while Mapbox places the layer above, below or at the index it
     * names.
     */
    fun addStyleCustomLayer(layerId: String, host: LayerRenderHost, position: LayerPosition?): Expected<String, None> {
        customLayers[layerId] = host
        return Expected.ofValue(None.instance)
    }

    fun setStyleLayerProperties(layerId: String, properties: Value): Expected<String, None> {
        layerProperties[layerId] = properties
        return Expected.ofValue(None.instance)
    }

    fun setStyleGeoJSONSourceData(sourceId: String, dataId: String, data: GeoJSONSourceData): Expected<String, None> {
        sourceData[sourceId] = Pair(dataId, data)
        return Expected.ofValue(None.instance)
    }
}
