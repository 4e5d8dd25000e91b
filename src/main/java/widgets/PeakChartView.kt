/*
 * Gives the elevation bar chart one call that sets its items and filled value together, then
 * invalidates it so the next draw shows both.
 */
package widgets

import app.model.Peak
import app.trail2.ElevationBarChart

/** The footprint page's peak chart: the elevation bar chart. */
typealias PeakChartView = ElevationBarChart

/** Shows [peaks] with the bar filled to [climbed] metres. */
fun PeakChartView.setPeaks(peaks: List<Peak>, climbed: Int) {
    items = peaks
    value = climbed
    invalidate()
}
