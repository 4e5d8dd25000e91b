/*
 * Defines a line style layer with a source id fixed at construction and setters for its line
 * color, opacity and width paint properties.
 */
package map.layers

import app.mapstyle.Layer
import style.StyleProperty as PaintProperty

/**
 * Line style layer.
 */
class LineLayer(val layerId: String, sourceId: String) : Layer() {
    init {
        this.sourceId = sourceId
    }
    override fun getId() = layerId
    override fun getType() = "line"

    fun setLineColor(value: String)
    {
        setProperty(PaintProperty("line-color", value))
    }

    fun setLineOpacity(value: Double)
    {
        setProperty(PaintProperty("line-opacity", value))
    }

    /**
     * Only the width setter returns the layer, so it alone can be chained.
     */
    fun setLineWidth(value: Double) : LineLayer {
        setProperty(PaintProperty("line-width", value))
        return this
    }
}
