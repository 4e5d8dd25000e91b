/*
 * Defines a circle style layer whose id and source id are fixed at construction.
 */
package map.layers

import app.mapstyle.Layer

/**
 * Circle style layer.
 */
class CircleLayer(val layerId: String, sourceId: String) : Layer() {
    init {
        this.sourceId = sourceId
    }
    override fun getId() = layerId
    override fun getType() = "circle"
}
