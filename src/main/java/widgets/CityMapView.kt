/*
 * Gives the city chart a setter that swaps in the visited cities and redraws.
 */
package widgets

import app.model.VisitedCity
import app.trail2.ChartView

/** The footprint page's map of visited cities: the city chart. */
typealias CityMapView = ChartView

fun CityMapView.setCities(visited: List<VisitedCity>) {
    cities = visited
    invalidate()
}
