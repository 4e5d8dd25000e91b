/*
 * Turns chart axis values into distance labels.
 */
package app.trail

import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Locale

/** Labels of the elevation chart's distance axis; [kind] 0 shows metres as kilometres, e.g. 2500 gives "2.5 km". */
class AxisFormatter(private val kind: Int) : ValueFormatter() {
    /**
     * Any other kind shows whole metres, for example 812.6 gives "813 m".
     */
    override fun getFormattedValue(value: Float): String = when (kind) {
        // Uses the device locale, so 2500 reads "2,5 km" where the comma is the decimal mark.
        0 -> String.format(Locale.getDefault(), "%.1f km", value / 1000f)
        else -> String.format(Locale.getDefault(), "%.0f m", value)
    }
}
