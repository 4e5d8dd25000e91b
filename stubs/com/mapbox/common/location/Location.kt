// Stands in for Mapbox's map SDK (renderer): a device location fix, the callbacks that receive one
// and the providers that deliver them. Nothing is measured: a provider keeps its observers and the
// last failure it was told of.
package com.mapbox.common.location

/**
 * Keeps only latitude and longitude, unlike Mapbox's Location, which also carries altitude,
 * bearing and speed.
 */
class Location(val latitude: Double, val longitude: Double)

fun interface GetLocationCallback {
    fun run(location: Location?)
}

open class DeviceLocationProvider {
    val observers = LinkedHashSet<Any>()

    fun addLocationObserver(observer: Any) {
        observers.add(observer)
    }

    fun removeLocationObserver(observer: Any) {
        observers.remove(observer)
    }
}

class GoogleDeviceLocationProvider : DeviceLocationProvider() {
    /** The last failure of the location service. */
    var lastError: Exception? = null

    companion object {
        /** The location service failed. */
        @JvmStatic
        fun i(provider: GoogleDeviceLocationProvider, e: Exception) {
            provider.lastError = e
        }
    }
}
