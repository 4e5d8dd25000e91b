/*
 * Pairs a style property name with its value, converting the value once at construction;
 * conversion errors are rethrown naming the property.
 */
package style

import com.bumptech.glide.e_2
import com.mapbox.bindgen.Value

public class StyleProperty(val name: String, val value: Any?) {
    val nativeValue: Value

    override fun toString() = String.format("%s: %s", name, value)

    init {
        nativeValue = try {
            e_2.D(value)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("Incorrect property value for $name: ${e.message}", e.cause)
        }
    }
}
