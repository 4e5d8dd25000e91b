/*
 * Describes a style layer of type "custom" whose drawing is handed to a render host, and adds it
 * either to a style manager or to a map. Both paths add the layer before setting its properties,
 * because properties are set by the layer id that the add call creates. Each returns the add
 * call's outcome; the result of setting properties is not reported.
 */
package app.mapstyle

import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.bindgen.Value
import com.mapbox.maps.LayerPosition
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.MapboxStyleManager
import rendering.LayerRenderHost

class CustomLayer(
    @JvmField val layerId: String,
    @JvmField val host: LayerRenderHost
) : Layer() {

    override fun getId(): String {
        return layerId
    }

    override fun getType(): String {
        return "custom"
    }

    /**
     * Properties come from the caller here, while addToMap uses the base class's
     * layerProperties().
     */
    fun addToStyle(style: MapboxStyleManager, properties: Value, layerPosition: LayerPosition): Expected<String, None> {
        val layerValue = style.addStyleCustomLayer(layerId, host, layerPosition)
        style.setStyleLayerProperties(layerId, properties)
        return layerValue
    }

    fun addToMap(map: MapboxMap, layerPosition: LayerPosition): Expected<String, None> {
        // Uses the persistent add call, which in the Mapbox Maps SDK keeps the layer when the
        // style changes.
        val layerValue = map.addPersistentStyleCustomLayer(layerId, host, layerPosition)
        map.setStyleLayerProperties(layerId, layerProperties())
        return layerValue
    }
}
