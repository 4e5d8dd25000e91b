/*
 * Keeps the app in the foreground during screen recording: each start command makes sure a
 * low-importance channel exists, then posts an ongoing notification with ID 11390 through
 * startForeground. The service itself records nothing and returns START_NOT_STICKY, so the system
 * does not restart it after killing it, and onDestroy removes the notification.
 */
package com.velvefen.data.service

import androidx.core.app.NotificationCompat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

class ScreenRecordService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The existence check lets repeated start commands skip creating the channel again.
        if (nm.getNotificationChannel("screen_record_channel") == null) {
            nm.createNotificationChannel(
                NotificationChannel("screen_record_channel", "录屏", NotificationManager.IMPORTANCE_LOW)
            )
        }

        // 录屏通知使用的小图标资源 ID
        val notification: Notification = NotificationCompat.Builder(this, "screen_record_channel")
            .setContentTitle("Hikely")
            .setContentText("正在录制 3D 轨迹动画…")
            .setSmallIcon(2131165370)
            .setOngoing(true)
            .setPriority(Notification.PRIORITY_LOW)
            .build()

        startForeground(11390, notification)

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(STOP_FOREGROUND_REMOVE)
    }
}
