/*
 * Dispatches on kind. Kind 0 polls DownloadManager status for AppUpdateInstaller's pending
 * download, and any other kind is the flyover's frame loop. Both reschedule themselves through a
 * main handler, so each loop ends only when a run does not post again. The poll can also end
 * through AppUpdateInstaller.cancelRetryTask.
 */
package app.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import app.trail.Hiking3DFragment
import com.velvefen.hikely.R

/**
 * A task that posts itself again until its work is done; [kind] picks it:
 * - 0 polls the pending app-update download ([target] the app context) in case its completion
 *   broadcast is missed: while it runs the poll repeats, a finished download is handled as the
 *   broadcast would be, and a failed or unknown one ends the polling;
 * - 23 moves the 3D flyover ([target] its Hiking3DFragment) on by the time since the last frame:
 *   the whole route takes a minute at speed 1, and playback stops at the end.
 */
class RetryTask(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val context = target as Context
                val downloadId = AppUpdateInstaller.pendingDownloadId
                when (AppUpdateInstaller.queryDownloadStatus(context, downloadId)) {
                    // Checks again every 2 seconds while the download is running.
                    JobStatus.Running -> AppUpdateInstaller.mainHandler.postDelayed(this, 2000L)
                    // An ACTION_DOWNLOAD_COMPLETE intent built here, carrying the download id,
                    // lets UpdateReceiver handle the finish just as it handles the system
                    // broadcast.
                    JobStatus.Success -> UpdateReceiver(0).onReceive(
                        context,
                        Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId)
                    )
                    else -> AppUpdateInstaller.cancelRetryTask()
                }
            }
            else -> {
                val fragment = target as Hiking3DFragment
                // When paused, or once the binding is gone, the loop stops without posting itself
                // again.
                if (!fragment.playing || fragment.binding == null) return
                val now = SystemClock.uptimeMillis()
                // startTime is set only while it is still 0, so it keeps the moment playback first
                // ran.
                if (fragment.startTime == 0L) fragment.startTime = now
                // While lastTick is 0 the frame adds no progress, so no jump comes from an unset
                // time.
                val elapsed = if (fragment.lastTick == 0L) 0L else now - fragment.lastTick
                fragment.lastTick = now
                // Progress is the fraction of the route covered: at speed 1 a full minute covers
                // it all. A 16 ms frame at speed 2 adds 16/60000·2 ≈ 0.00053, and the total is
                // capped at 1.0.
                fragment.progress = (fragment.progress + elapsed / 60000.0 * fragment.speed).coerceAtMost(1.0)
                // The redraw is posted as its own main-thread message, separate from this tick.
                fragment.mainHandler.post(fragment.drawRunnable)
                if (fragment.progress >= 1.0) {
                    fragment.playing = false
                    // At the end of the route the button goes back to the play icon.
                    fragment.binding!!.icon.setImageResource(R.drawable.ic_play)
                    return
                }
                // Roughly 60 ticks a second while playing.
                fragment.mainHandler.postDelayed(this, 16L)
            }
        }
    }
}
