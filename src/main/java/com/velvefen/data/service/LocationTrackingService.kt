/*
 * Runs location tracking as a started service driven by three intent actions: start checks
 * permissions and providers, registers the shared listener on the main looper and promotes the
 * service to the foreground; update replaces the notification text; stop unregisters and ends the
 * service. The tracking flag is the only record of whether updates are registered, so start
 * returns early when it is set and stopTracking does nothing when it is clear. onCreate runs
 * before any command, obtaining the location manager and creating the notification channel that
 * buildNotification refers to by ID.
 */
package com.velvefen.data.service

import androidx.core.app.NotificationCompat
import androidx.core.content.PermissionChecker
import app.location.LocationUpdateListener
import app.location2.AppLogger
import app.location2.LocationHelper
import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R

class LocationTrackingService : Service() {
    /**
     * Assigned once in onCreate and stays null until then, which the start branch checks before
     * requesting updates.
     */
    var locationManager: LocationManager? = null
    /**
     * The same instance is registered in the start branch and removed in stopTracking, so
     * removeUpdates matches the earlier registration.
     */
    val locationListener = LocationUpdateListener(this)
    /**
     * True only between a successful requestLocationUpdates call and stopTracking, which prevents
     * registering the listener twice.
     */
    var tracking = false

    /**
     * Returning null means the service can only be started, not bound, so all control arrives
     * through onStartCommand actions.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (locationManager == null) {
            locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            AppLogger.debug("LocationMgr", "LocationManager initialized.")
        }

        // Must equal the ID used in buildNotification, since the builder refers to this channel
        // only by this string.
        val channelId = "location_tracking_channel_v2"
        val channel = NotificationChannel(
            channelId,
            "徒步轨迹追踪",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "用于在后台持续追踪徒步轨迹"
            setSound(null, null) // 避免在后台服务启动时发出提示音
            enableVibration(false)
            setShowBadge(false)
        }

        val notificationManager = getSystemService(
            NotificationManager::class.java
        )
        // Re-creating an existing channel does not reset the importance the user may have changed,
        // so running this on every onCreate keeps user settings.
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Builds the ongoing, silent notification used both by startForeground and by the update
     * action, which posts under the same ID 11389; tapping it opens NavigateActivity.
     */
    fun buildNotification(title: String, content: String): Notification {
        val notificationIntent = Intent(this, NavigateActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP closes
            // activities above an existing NavigateActivity instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh the same
        // PendingIntent; FLAG_IMMUTABLE is required on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelId = "location_tracking_channel_v2"
        return NotificationCompat.Builder(this, channelId).apply {
            setContentTitle(title)
            setContentText(content)
            setSmallIcon(R.drawable.ic_my_location)
            setContentIntent(pendingIntent)
            setOngoing(true) // 设为 true 防止用户滑动删除
            // Repeated notify calls from the update action change the text without alerting again.
            setOnlyAlertOnce(true)
            setSilent(true)
            setPriority(Notification.PRIORITY_LOW)
            setCategory(Notification.CATEGORY_SERVICE)
        }.build()
    }

    /**
     * Dispatches on the intent action; a null intent, which the system delivers when restarting a
     * sticky service, or an unknown action does nothing and returns START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "HIKELY_START_TRACKING" -> {
                if (tracking) {
                    Log.d("LocationTrackingService", "Already tracking location.")
                    return START_STICKY
                }

                // Proceeds if either fine or coarse permission is held; only when both are missing
                // does the service stop itself.
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.e("LocationTrackingService", "Location permissions not granted.")
                    stopSelf()
                    return START_STICKY
                }

                // A second permission gate; on failure it logs and returns without stopping the
                // service.
                if (!LocationHelper.hasLocationPermission(this)) {
                    AppLogger.e("LocationMgr", "没有定位权限，无法请求持续位置信息。")
                    return START_STICKY
                }

                // locationManager is set in onCreate, so this branch is taken only if that
                // assignment did not happen.
                val lm = locationManager ?: run {
                    AppLogger.e("LocationMgr", "LocationManager 未初始化，请先调用 initialize(Context)。")
                    return START_STICKY
                }

                val hasGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val hasNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                // With both providers off nothing is registered and tracking stays false, so a
                // later start action repeats all these checks.
                if (!hasGps && !hasNetwork) {
                    AppLogger.w("LocationMgr", "定位服务未开启，请在设置中打开。")
                    return START_STICKY
                }

                // Passed as the minimum time and minimum distance between updates, so the listener
                // receives at most about one update per second and only after about 2 m of
                // movement.
                val updIntervalMillis = 1000L
                val updDistanceMeters = 2f

                // GPS is preferred whenever it is enabled; the network provider is used only when
                // GPS is off.
                val provider = when {
                    hasGps -> LocationManager.GPS_PROVIDER
                    hasNetwork -> LocationManager.NETWORK_PROVIDER
                    else -> {
                        AppLogger.e("LocationMgr", "没有可用的定位提供者。")
                        return START_STICKY
                    }
                }
                AppLogger.debug("LocationMgr", "开始持续定位，使用提供者: $provider，间隔: ${updIntervalMillis}ms，距离: ${updDistanceMeters}m")
                // The listener's callbacks run on the main thread because of the main looper
                // passed here.
                lm.requestLocationUpdates(provider, updIntervalMillis, updDistanceMeters, locationListener, Looper.getMainLooper())

                // Set only after registration, so any failed check above leaves the service free
                // to retry on the next start action.
                tracking = true
                AppLogger.debug("LocationMgr", "持续定位已启动。")

                // ID 11389 is shared with the update action, so a later notify replaces this
                // notification instead of adding a second one.
                startForeground(11389, buildNotification("徒步追踪中", "您的徒步轨迹正在后台记录..."))
            }
            "HIKELY_STOP_TRACKING" -> {
                stopTracking()
            }
            "HIKELY_UPDATE_TRACKING" -> {
                // 更新前台通知内容
                intent?.let { pIntent ->
                    val title = pIntent.getStringExtra("EXTRA_TITLE")
                    // Both extras are required; if either is missing the notification is left
                    // unchanged.
                    val content = pIntent.getStringExtra("EXTRA_CONTENT")

                    if (title != null && content != null) {
                        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        manager.notify(11389, buildNotification(title, content))
                    }
                }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the updates when the system destroys the service; after stopTracking has already
        // run, tracking is false and this call only logs.
        stopTracking()
        Log.d("LocationTrackingService", "LocationTrackingService destroyed.")
    }

    /**
     * Undoes the start branch: removes the listener, clears the flag, drops the foreground
     * notification and stops the service, and the tracking check makes a repeated call from
     * onDestroy a no-op.
     */
    fun stopTracking() {
        if (!tracking) {
            Log.d("LocationTrackingService", "Not tracking location.")
            return
        }

        locationManager?.let {
            it.removeUpdates(locationListener)
        }
        tracking = false
        // STOP_FOREGROUND_REMOVE removes the notification as well as the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        AppLogger.debug("LocationMgr", "持续定位已停止。")
    }
}
