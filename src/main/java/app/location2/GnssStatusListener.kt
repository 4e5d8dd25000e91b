/*
 * Turns GNSS status callbacks into GnssSignalState values pushed into LocationHelper.locationFlow,
 * so collectors always see the latest satellite picture: full counts on each status update, a
 * started marker on start and a default state on stop.
 */
package app.location2

import android.location.GnssStatus
import android.os.SystemClock

class GnssStatusListener : GnssStatus.Callback() {
    override fun onSatelliteStatusChanged(status: GnssStatus) {
        var csnrSum = 0f
        var usedInFixCount = 0
        // Only satellites used in the fix count toward the average. With two used at 30 and 40
        // dB-Hz, avgCn0 is 35; with none it is null rather than a division by zero.
        for (i in 0 until status.satelliteCount) {
            if (status.usedInFix(i)) {
                usedInFixCount++
                csnrSum += status.getCn0DbHz(i)
            }
        }

        LocationHelper.locationFlow.value = (
            GnssSignalState(
                gpsState = true,
                totalSatellites = status.satelliteCount,
                usedInFix = usedInFixCount,
                avgCn0 = if (usedInFixCount > 0) csnrSum / usedInFixCount else null,
                timestamp = SystemClock.elapsedRealtime()
            )
        )
    }

    override fun onStarted() {
        LocationHelper.locationFlow.value = (
            GnssSignalState(
                timestamp = SystemClock.elapsedRealtime(),
                gpsState = true
            )
        )
    }

    override fun onStopped() {
        LocationHelper.locationFlow.value = GnssSignalState()
    }
}
