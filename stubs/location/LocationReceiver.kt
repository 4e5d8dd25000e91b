// Stands in for Mapbox's map SDK (renderer): what receives the location fixes of a provider.
package location

import com.mapbox.common.location.Location

fun interface LocationReceiver {
    fun onLocation(location: Location)
}
