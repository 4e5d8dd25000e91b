/*
 * Coordinates one-shot and continuous location requests through a single shared LocationManager.
 * initLocationManager must run before requestLocation, which reports failures through the caller's
 * callback and otherwise either answers from a cached fix or registers singleListener.
 * startContinuousLocation initialises the manager itself and registers continuousListener for GPS
 * fixes plus the GNSS status callback; stopContinuousLocation undoes both. Callbacks are kept in
 * fields because the shared listener instances read them when fixes arrive. Fixes are saved to
 * SharedPrefs as the last position.
 */
package app.location2

import androidx.core.content.ContextCompat
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.util.Log
import app.callbacks.BooleanCallback as Callback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.callbacks.BooleanCallback as ContinuousLocationCallback

object LocationHelper {
    /**
     * Set once by initLocationManager; requestLocation fails through its callback while it is
     * null.
     */
    var locationManager: LocationManager? = null

    /**
     * Set only after GPS updates were registered, which lets stopContinuousLocation skip
     * removeUpdates when nothing runs.
     */
    var continuousActive = false // 标志持续定位是否活跃
    /**
     * Read and then cleared by singleListener after its first fix.
     */
    var singleCallback: Callback? = null
    var continuousCallback: ContinuousLocationCallback? = null

    /**
     * True only after registerGnssStatusCallback returned true, so stopGnssTracking unregisters
     * only a callback that was actually added.
     */
    var gnssActive = false
    /**
     * Holds the latest GnssSignalState written by gnssCallback; readOnlyFlow exposes it without
     * allowing writes.
     */
    val locationFlow = MutableStateFlow(GnssSignalState())
    val readOnlyFlow = locationFlow.asStateFlow()

    val gnssCallback = GnssStatusListener()
    val singleListener = LocationUpdateListener(1) // 单次定位专用监听器
    val continuousListener = LocationUpdateListener(0) // 持续定位专用监听器

    // 权限检查
    fun hasLocationPermission(context: Context): Boolean {
        val fineLocationGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarseLocationGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Either grant passes. A coarse-only grant can still fail once GPS_PROVIDER is requested,
        // which the SecurityException handlers cover.
        return fineLocationGranted || coarseLocationGranted
    }


    fun initLocationManager(context: Context) {
        // Only the first call fetches the system service; later calls, including those from
        // startContinuousLocation, keep the existing manager.
        if (locationManager == null) {
            locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            logDebug("LocationManager initialized.")
        }
    }

    // 单次定位
    fun requestLocation(
        context: Context,
        useLastKnown: Boolean, // 是否优先使用上次已知的位置
        preferNetwork: Boolean, // 是否优先使用网络定位
        callback: Callback
    ) {
        // Stored before the checks so singleListener can reach it when a fix arrives; the error
        // paths below call callback directly.
        singleCallback = callback

        if (!hasLocationPermission(context)) {
            logError("没有定位权限，无法请求位置信息。")
            callback.invoke(null, "没有定位权限，无法请求位置信息。")
            return
        }

        val locationManager =
            locationManager ?: run {
                logError("LocationManager 未初始化，请先调用 initialize(Context)。")
                callback.invoke(null, "LocationManager 未初始化，请先调用 initialize(Context)。")
                return
            }

        val isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkProviderEnabled =
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            logW("定位服务未开启，请在设置中打开。")
            callback.invoke(null, "定位服务未开启，请在设置中打开。")
            return
        }

        // GPS is the default, and preferNetwork switches to network when network is on. Example:
        // with both enabled and preferNetwork false, GPS is used; with preferNetwork true and
        // network off, GPS is still used.
        var providerToUse = if (isGpsProviderEnabled) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        if (preferNetwork) {
            providerToUse = if (isNetworkProviderEnabled) {
                LocationManager.NETWORK_PROVIDER
            } else {
                LocationManager.GPS_PROVIDER
            }
        }

        AppLogger.debug("LocationMgr", "尝试使用定位提供者: $providerToUse")

        // 尝试获取上次已知的位置
        if (useLastKnown) {
            // The other provider is consulted only when the chosen one has no cached fix and the
            // other is enabled.
            val fallbackProvider = if (providerToUse == LocationManager.GPS_PROVIDER) {
                LocationManager.NETWORK_PROVIDER
            } else {
                LocationManager.GPS_PROVIDER
            }
            val lastKnown = locationManager.getLastKnownLocation(providerToUse)
                ?: if (locationManager.isProviderEnabled(fallbackProvider)) {
                    locationManager.getLastKnownLocation(fallbackProvider)
                } else null

            if (lastKnown != null) {
                AppLogger.debug("LocationMgr", "成功获取上次已知位置。")
                // 记录并更新最后已知位置
                SharedPrefs.putDouble("LAST_POS_LAT", lastKnown.latitude)
                SharedPrefs.putDouble("LAST_POS_LON", lastKnown.longitude)
                callback.invoke(lastKnown, null) // 已知位置直接返回，无需添加监听器
                return
            } else {
                AppLogger.debug("LocationMgr", "上次已知位置为空，请求新的位置更新...")
            }
        }

        // 请求新的位置更新
        try {
            // From API 27 a single update is requested. Below that, updates with zero minimum time
            // and distance are requested, and singleListener removes itself after the first fix,
            // which also makes them one-shot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                locationManager.requestSingleUpdate(
                    providerToUse,
                    singleListener,
                    null
                )
            } else {
                // 兼容较低版本 (API < 27)
                locationManager.requestLocationUpdates(
                    providerToUse,
                    0,
                    0f,
                    singleListener,
                    null
                )
            }
        } catch (e: SecurityException) {
            // Raised when the granted permission does not cover providerToUse, for example coarse
            // only with GPS; the caller is told through the callback.
            logError("缺少精确定位权限，无法请求位置信息。")
            callback.invoke(null, "缺少精确定位权限，无法请求位置信息。")
        }
    }

    fun stopContinuousLocation() {
        // Guarded so that repeated stops only log. GNSS tracking is stopped too, and the callback
        // is cleared so that late fixes reach nobody.
        if (continuousActive) {
            locationManager?.removeUpdates(continuousListener)
            stopGnssTracking()
            continuousCallback = null
            continuousActive = false
            logDebug("持续定位已停止。")
        } else {
            logDebug("持续定位本来就未启动。")
        }
    }

    fun stopGnssTracking() {
        if (gnssActive) {
            locationManager?.unregisterGnssStatusCallback(gnssCallback)
            gnssActive = false
        }
        // Resets the published state even when no GNSS callback was registered, so collectors do
        // not keep stale satellite data.
        locationFlow.value = GnssSignalState()
    }

    // 经由 AppLogger 输出调试日志
    internal fun logDebug(msg: String) {
        val tag = "LocationMgr"
        // Nothing is logged unless AppLogger is enabled and has a logFile. useAndroidLog then
        // chooses logcat over the file, matching FileLogger.logError.
        if (AppLogger.enabled) {
            val logger = AppLogger.logFile
            if (logger != null && !msg.isBlank() && !tag.isBlank()) {
                if (logger.useAndroidLog) {
                    Log.d(tag, msg)
                } else {
                    logger.writeLog(Log.DEBUG, tag, msg)
                }
            }
        }
    }

    // 经由 AppLogger 输出警告日志
    internal fun logW(msg: String) {
        val tag = "LocationMgr"
        if (AppLogger.enabled) {
            val logger = AppLogger.logFile
            if (logger != null && !msg.isBlank() && !tag.isBlank()) {
                if (logger.useAndroidLog) {
                    Log.w(tag, msg)
                } else {
                    logger.writeLog(Log.WARN, tag, msg)
                }
            }
        }
    }

    // 经由 AppLogger 输出错误日志
    internal fun logError(msg: String) {
        if (AppLogger.enabled) {
            // FileLogger.logError applies its own blank check and chooses between logcat and the
            // file.
            AppLogger.logFile?.logError("LocationMgr", msg)
        }
    }

    /** The satellite signal as the GNSS callback reports it while continuous location runs. */
    val gnssStatus get() = readOnlyFlow

    /**
     * Continuous GPS fixes, at most every [minTimeMs] or [minDistanceM], go to [callback] (with the
     * satellite status followed too) until stopContinuousLocation. Without a location permission
     * nothing starts.
     */
    @android.annotation.SuppressLint("MissingPermission")
    fun startContinuousLocation(context: Context, minTimeMs: Long, minDistanceM: Float, callback: (android.location.Location?, Any?) -> Unit) {
        initLocationManager(context)
        // Without permission this returns silently: callback is never called and no state changes.
        if (!hasLocationPermission(context)) return
        // Wraps the caller's lambda in the stored callback type, casting the first argument back
        // to Location.
        continuousCallback = { location, extra -> callback(location as android.location.Location?, extra) }
        val mainLooper = android.os.Looper.getMainLooper()
        try {
            // Repeating this with the same listener replaces the earlier request instead of adding
            // a second one. Fixes are delivered on the main looper.
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM, continuousListener, mainLooper)
        } catch (e: SecurityException) {
            // On failure the callback is cleared and continuousActive stays false, so
            // stopContinuousLocation treats nothing as running.
            continuousCallback = null
            logError("缺少精确定位权限，无法启动持续定位。")
            return
        }
        continuousActive = true
        // Registered only once. A false result or a SecurityException leaves gnssActive false, and
        // gnssCallback then never feeds locationFlow.
        if (!gnssActive) {
            gnssActive = try {
                locationManager?.registerGnssStatusCallback(gnssCallback, android.os.Handler(mainLooper)) == true
            } catch (e: SecurityException) {
                false
            }
        }
        logDebug("持续定位已启动。")
    }
}
