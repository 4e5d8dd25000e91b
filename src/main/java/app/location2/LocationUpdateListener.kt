/*
 * Receives LocationManager callbacks for LocationHelper and passes fixes and provider changes to
 * the stored callback that matches its mode. In continuous mode each fix goes to
 * continuousCallback and is saved as the last position. In single mode the fix is saved and
 * delivered once; the listener then unregisters itself and clears singleCallback.
 */
package app.location2

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

// mode 为 0 时是持续定位监听器，其它值为单次定位监听器
class LocationUpdateListener(val mode: Int) : LocationListener {
    override fun onLocationChanged(location: Location) {
        when (mode) {
            0 -> {
                // The listener stays registered after each fix; only stopContinuousLocation
                // removes it.
                LocationHelper.logDebug("Continuous Location: ${location.latitude}, ${location.longitude}")
                // 将位置结果传递给回调
                LocationHelper.continuousCallback?.invoke(location, null)
                // 记录并更新最后已知位置
                SharedPrefs.putDouble("LAST_POS_LAT", location.latitude)
                SharedPrefs.putDouble("LAST_POS_LON", location.longitude)
            }

            else -> {
                // The position is saved before the callback runs, so code reached from the
                // callback already finds the new position in SharedPrefs.
                LocationHelper.logDebug("Single Location: ${location.latitude}, ${location.longitude}")
                // 记录并更新最后已知位置
                SharedPrefs.putDouble("LAST_POS_LAT", location.latitude)
                SharedPrefs.putDouble("LAST_POS_LON", location.longitude)
                // 将位置结果传递给回调
                LocationHelper.singleCallback?.invoke(location, null)
                // 单次定位完成后，移除监听器
                LocationHelper.locationManager?.removeUpdates(LocationHelper.singleListener)
                LocationHelper.singleCallback = null // 清空回调
                LocationHelper.logDebug("单次定位监听器已移除。")
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

        when (mode) {
            0 -> onStatusUpdated(provider, status, extras)
            else -> onStatusLost(provider, status, extras)
        }
    }

    override fun onProviderEnabled(provider: String) {
        val message = when (mode) {
            0 -> "持续定位提供者 $provider 已启用"
            else -> "单次定位提供者 $provider 已启用"
        }
        LocationHelper.logDebug(message)
    }

    override fun onProviderDisabled(provider: String) {
        val message = when (mode) {
            0 -> "持续定位提供者 $provider 已禁用"
            else -> "单次定位提供者 $provider 已禁用"
        }
        LocationHelper.logDebug(message)

        // The matching callback receives a null location and this message, but the listener stays
        // registered and the callback is not cleared.
        val errorMessage = "定位服务 $provider 已禁用，请在设置中打开。"
        when (mode) {
            0 -> LocationHelper.continuousCallback?.invoke(null, errorMessage)
            else -> LocationHelper.singleCallback?.invoke(null, errorMessage)
        }
    }

    private fun onStatusUpdated(provider: String?, status: Int, extras: Bundle?) {

    }

    private fun onStatusLost(provider: String?, status: Int, extras: Bundle?) {

    }

}
