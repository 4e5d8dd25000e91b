/*
 * Formats a layer property value as "name = value"; a property opacity with value 0.5 gives
 * "opacity = 0.5", and the companion holds one shared instance.
 */
package app.mapstyle

import app.Callback
import properties.LayerPropertyValue

class PropertyFormatter : Callback {

    override fun invoke(input: Any?): Any? {
        val kvp = input as LayerPropertyValue<*>
        return kvp.propertyName + " = " + kvp.value
    }

    companion object {
        val PROPERTY_FORMATTER = PropertyFormatter()
    }
}
