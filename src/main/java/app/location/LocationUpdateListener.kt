/*
 * Receives continuous location fixes through the platform's location-listener callbacks. For each
 * fix it logs the position, broadcasts the latitude and longitude in an Intent, and stores them in
 * shared preferences as the last known position. Provider enable and disable events are only
 * logged, and status changes are ignored.
 */
package app.location

import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log
import app.location2.AppLogger
import app.location2.SharedPrefs
import com.velvefen.data.service.LocationTrackingService

class LocationUpdateListener(
    val service: LocationTrackingService
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        "Continuous Location: ${location.latitude}, ${location.longitude}".plog("LocationMgr")
        Log.d("LocationTrackingService", "New location: ${location.latitude}, ${location.longitude}, Accuracy: ${location.accuracy}")

        // setPackage limits delivery to receivers in the same package as the service, so other
        // apps don't get the coordinates.
        Intent("com.velvefen.hikely.LOCATION_UPDATE")
            .setPackage(service.packageName)
            .apply {
                putExtra("latitude", location.latitude)
                putExtra("longitude", location.longitude)
            }
            .also(service::sendBroadcast)

        // These keys are written after the broadcast, so a later reader sees the newest fix even
        // if no receiver was registered.
        SharedPrefs.putDouble("LAST_POS_LAT", location.latitude)
        SharedPrefs.putDouble("LAST_POS_LON", location.longitude)
    }

    override fun onProviderDisabled(provider: String) {
        "持续定位提供者 $provider 已禁用".plog("LocationMgr")
    }

    override fun onProviderEnabled(provider: String) {
        "持续定位提供者 $provider 已启用".plog("LocationMgr")
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        // no-op
    }
}

// Sends the message to the app logger when logging is enabled and neither message nor tag is blank.
private fun String.plog(tag: String) {
    if (AppLogger.enabled) {
        val sink = AppLogger.logFile
        if (sink != null && !isBlank() && !tag.isBlank()) {
            if (sink.useAndroidLog) {
                Log.d(tag, this)
            } else {
                sink.writeLog(3, tag, this)
            }
        }
    }
}
