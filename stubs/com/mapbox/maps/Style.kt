// Stands in for Mapbox's map SDK (renderer): a loaded style that keeps its sources, layers,
// images, terrain and the locale of its labels, and answers whether one exists.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.bindgen.Value
import java.util.Locale

class LayerPosition(val above: String?, val below: String?, val at: Int?)

enum class StylePropertyValueKind { UNDEFINED, CONSTANT, EXPRESSION, TRANSITION }

class StylePropertyValue(val value: Value, val kind: StylePropertyValueKind)

/**
 * A new style starts with no sources, layers or images here, while a style Mapbox loads from the
 * URI holds those its JSON defines.
 */
class Style(val styleURI: String) {
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    /** Source properties by id, in the order added. */
    val sources = LinkedHashMap<String, HashMap<String, Value>>()

    /** Layer properties by id, in drawing order. */
    val layers = LinkedHashMap<String, HashMap<String, Value>>()
    val images = HashMap<String, Bitmap>()
    var terrain: Value? = null
        private set
    var labelsLocale: Locale? = null

    fun styleSourceExists(sourceId: String) = sources.containsKey(sourceId)

    fun styleLayerExists(layerId: String) = layers.containsKey(layerId)

    fun hasStyleImage(imageId: String) = images.containsKey(imageId)

    fun addImage(imageId: String, bitmap: Bitmap): Expected<String, None> {
        images[imageId] = bitmap
        return Expected.ofValue(None.instance)
    }

    fun addStyleSource(sourceId: String, properties: Value): Expected<String, None> {
        if (sources.containsKey(sourceId)) return Expected.ofError("Source $sourceId already exists")
        sources[sourceId] = HashMap(asMap(properties))
        return Expected.ofValue(None.instance)
    }

    fun setStyleSourceProperty(sourceId: String, property: String, value: Value): Expected<String, None> {
        val source = sources[sourceId] ?: return Expected.ofError("Source $sourceId is not in style")
        source[property] = value
        return Expected.ofValue(None.instance)
    }

    /** Adds a layer given as a map with at least "id"; [position] places it above, below or at an index. */
    fun addStyleLayer(properties: Value, position: LayerPosition?): Expected<String, None> {
        val props = asMap(properties)
        val id = props["id"]?.contents as? String ?: return Expected.ofError("Layer has no id")
        if (layers.containsKey(id)) return Expected.ofError("Layer $id already exists")
        val entries = layers.entries.map { it.key to it.value }.toMutableList()
        val index = when {
            position?.above != null -> entries.indexOfFirst { it.first == position.above } + 1
            position?.below != null -> entries.indexOfFirst { it.first == position.below }.takeIf { it >= 0 }
            else -> position?.at
        }?.coerceIn(0, entries.size) ?: entries.size
        entries.add(index, id to HashMap(props))
        layers.clear()
        entries.forEach { layers[it.first] = it.second }
        return Expected.ofValue(None.instance)
    }

    fun getStyleLayerProperty(layerId: String, property: String): StylePropertyValue {
        val value = layers[layerId]?.get(property)
            ?: return StylePropertyValue(Value(""), StylePropertyValueKind.UNDEFINED)
        val kind = if (value.contents is List<*>) StylePropertyValueKind.EXPRESSION else StylePropertyValueKind.CONSTANT
        return StylePropertyValue(value, kind)
    }

    /** An empty map removes the terrain. */
    fun setStyleTerrain(properties: Value): Expected<String, None> {
        val props = asMap(properties)
        val source = props["source"]?.contents as? String
        if (source != null && !sources.containsKey(source)) return Expected.ofError("Source $source is not in style")
        terrain = if (props.isEmpty()) null else properties
        return Expected.ofValue(None.instance)
    }

    @Suppress("UNCHECKED_CAST")
    private fun asMap(value: Value) = value.contents as? Map<String, Value> ?: emptyMap()

    companion object {
        const val OUTDOORS = "mapbox://styles/mapbox/outdoors-v12"
        const val SATELLITE_STREETS = "mapbox://styles/mapbox/satellite-streets-v12"
        const val STANDARD = "mapbox://styles/mapbox/standard"
    }
}
