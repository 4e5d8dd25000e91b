/*
 * Collects a layer's properties by name and flattens them, with id, type and source, into one
 * Value map for the style.
 */
package app.mapstyle

import com.mapbox.bindgen.Value
import style.StyleProperty

/** A style layer: its id, type and source, and the properties set on it, in the style's form. */
abstract class Layer {
    var sourceId: String? = null
    private val properties = LinkedHashMap<String, StyleProperty>()

    abstract fun getId(): String

    abstract fun getType(): String

    fun setProperty(property: StyleProperty) {
        // A property set twice under one name replaces the earlier one.
        properties[property.name] = property
    }

    /** id, type, source when set, then each property set, as one map the style takes. */
    fun layerProperties(): Value {
        val map = HashMap<String, Value>()
        map["id"] = Value(getId())
        map["type"] = Value(getType())
        sourceId?.let { map["source"] = Value(it) }
        // Properties go in after the fixed keys, so one named id, type or source would replace
        // that entry.
        properties.values.forEach { map[it.name] = it.nativeValue }
        return Value(map)
    }
}
