/*
 * Defines a style layer whose type string comes from a fixed table indexed by typeIndex. It takes
 * an optional source id and has setters for fill-color and fill-opacity.
 */
package map.layers

import app.mapstyle.Layer
import style.StyleProperty as PaintProperty
import app.map.expression.Expression

/**
 * Style layer whose type is selected by [typeIndex].
 */
class GenericLayer : Layer {
    val layerId: String
    val typeIndex: Int
    
    constructor(layerId: String, typeIndex: Int) {
        this.layerId = layerId
        this.typeIndex = typeIndex
    }

    /**
     * Only this constructor sets sourceId; the other leaves it as Layer initialises it.
     */
    constructor(layerId: String, sourceId: String, typeIndex: Int) {
        this.layerId = layerId
        this.typeIndex = typeIndex
        this.sourceId = sourceId
    }

    override fun getId() = layerId

    /**
     * Indices 0 to 10 map to named types; any other value gives slot, so typeIndex 11 and -1 both
     * give slot.
     */
    override fun getType() = when(typeIndex) {
        0 -> "background"
        1 -> "clip"
        2 -> "fill-extrusion"
        3 -> "fill"
        4 -> "heatmap"
        5 -> "hillshade"
        6 -> "location-indicator"
        7 -> "model"
        8 -> "raster"
        9 -> "raster-particle"
        10 -> "sky"
        else -> "slot"
    }

    /**
     * Nothing ties these fill setters to a fill-type typeIndex; they set the property whatever the
     * type.
     */
    fun setFillColor(variable: String)
    {
        setProperty(PaintProperty("fill-color", variable))
    }

    fun setFillOpacity(variable: Expression)
    {
        setProperty(PaintProperty("fill-opacity", variable))
    }
}
