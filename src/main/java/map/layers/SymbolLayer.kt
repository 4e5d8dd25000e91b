/*
 * Defines a symbol style layer. Its color setters turn an Android ARGB int into an rgba expression
 * and store it as text-color or text-halo-color. The text-field and text-size setters instead hand
 * their expressions to FragmentUtils.postEventSwapped along with this layer.
 */
package map.layers

import android.graphics.Color
import app.fragment.FragmentUtils
import app.map.expression.Expression
import app.map.expression.ExpressionBuilder
import app.mapstyle.Layer
import style.StyleProperty as PaintProperty
import colors.ColorFunction

/**
 * Symbol style layer.
 */
class SymbolLayer(val layerId: String, val layerSourceId: String) : Layer() {
    init {
        this.sourceId = layerSourceId
    }
    override fun getId() = layerId
    override fun getType() = "symbol"

    fun setTextColor(value: Int) : SymbolLayer {
        // Alpha is scaled from 0..255 to 0.0..1.0; for example, alpha 128 gives about 0.502, and
        // an opaque color gives 1.0.
        val alphaFraction = Color.alpha(value) / 255.0
        val rgbaColor = ColorFunction(alphaFraction, value)

        // 构建带透明度的颜色表达式
        val builder = ExpressionBuilder("rgba")
        // rgbaColor is applied to the builder before build, so the built expression includes
        // whatever it added.
        rgbaColor.invoke(builder)
        val colorExpression = builder.build()

        // Create a generic PaintProperty
        val paintProperty = PaintProperty("text-color", colorExpression)

        // Apply the property
        setProperty(paintProperty)

        return this
    }

    fun setTextField(value: Expression) : SymbolLayer {
        // Unlike the color setters, this one does not call setProperty directly but goes through
        // FragmentUtils with the property name, value and layer.
        FragmentUtils.postEventSwapped("text-field", value, this)
        return this
    }

    /**
     * Same conversion as setTextColor, but this setter returns Unit and so cannot be chained.
     */
    fun setTextHaloColor(value: Int) {
        val alphaFraction = Color.alpha(value) / 255.0
        val rgbaColor = ColorFunction(alphaFraction, value)

        // 构建带透明度的颜色表达式
        val builder = ExpressionBuilder("rgba")
        rgbaColor.invoke(builder)
        val colorExpression = builder.build()

// Create a generic PaintProperty
        val paintProperty = PaintProperty("text-halo-color", colorExpression)

// Apply the property
        setProperty(paintProperty)
    }

    /**
     * Routed like setTextField, and it returns the layer for chaining.
     */
    fun setTextSize(value: Expression) : SymbolLayer {
        FragmentUtils.postEventSwapped("text-size", value, this)
        return this
    }
}
