/*
 * Checks that SymbolLayer writes its source as a JSON string and turns a packed ARGB colour into
 * an rgba expression: 0x80FF8000 gives red 255, green 128, blue 0 and alpha 128, written as
 * 128/255.
 */
package map.layers

import com.mapbox.bindgen.Value
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SymbolLayerTest {
    @Test
    fun textColourBecomesAnRgbaExpressionWithTheAlphaAsAFraction() {
        val layer = SymbolLayer("labels", "places").setTextColor(0x80FF8000.toInt())
        @Suppress("UNCHECKED_CAST")
        val props = layer.layerProperties().contents as Map<String, Value>
        assertEquals("\"places\"", props["source"].toString())
        assertEquals("[\"rgba\",255.0,128.0,0.0,${128 / 255.0}]", props["text-color"].toString())
    }
}
