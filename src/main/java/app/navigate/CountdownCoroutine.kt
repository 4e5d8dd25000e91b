/*
 * Runs a visible 3-2-1 countdown with a beep each second, then plays a final tone and starts
 * tracking and the location foreground service. Each delay is a cancellation point, so cancelling
 * during the countdown skips the start, and the finally block cleans up either way.
 */
package app.navigate

import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import app.boundary.TrackingController
import androidx.core.view.isVisible
import com.velvefen.data.service.LocationTrackingService
import com.velvefen.hikely.NavigateActivity
import kotlinx.coroutines.delay

suspend fun NavigateActivity.countdownCoroutine() {
    val host = this
    val cv = binding.priceText
    // Create beep
    val beep = runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 100) }.getOrNull()
    try {
        cv.isVisible = true
        for (i in 3 downTo 1) {
            cv.text = i.toString()
            beep?.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
            delay(1_000L)
        }
        cv.isVisible = false
        // Go
        beep?.startTone(ToneGenerator.TONE_PROP_ACK, 300)
        // Start tracking
        TrackingController.startTracking()
        // Start the foreground service
        val trackingIntent = Intent(host, LocationTrackingService::class.java).apply {
            action = "HIKELY_START_TRACKING"
        }
        host.startForegroundService(trackingIntent)

        // Brief delay before finishing
        delay(300L)
    } finally {
        cv.isVisible = false
        beep?.release()
        // Cleared on every exit, including cancellation.
        trackingJob = null
    }
}
