// Stands in for Mapbox's map SDK (renderer): the feature property a source promotes to feature id.
package com.mapbox.maps.extension.style.types

class PromoteId(val propertyName: String, val sourceId: String? = null) {
    companion object {
        /** The promoted property for a source layer: this one's property name. */
        @JvmStatic
        fun a(promoteId: PromoteId, sourceLayer: String): Any = promoteId.propertyName
    }
}
