/*
 * Waits the activity's configured launch delay, then opens the main screen and finishes the splash
 * so back does not return to it.
 */
package app.navigate

import android.content.Intent
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.SplashActivity
import kotlinx.coroutines.delay

class SplashLaunchCoroutine(val activity: SplashActivity) {
    suspend fun run() {
        val delayMillis = activity.launchDelayMillis
        delay(delayMillis)
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
