/*
 * Handles every click in the live-track sheet through one class, choosing its behavior by the
 * action code given at construction. Each branch reads LiveTrackManager's current state at click
 * time rather than what the sheet last drew. Copy and share do nothing without a share URL. Share,
 * start and stop each log a navigation step before acting.
 */
package app.trail2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.boundary.LiveTrackManager
import app.boundary.TrackingController
import app.res.StringResources
import com.bumptech.glide.d_2

/**
 * Codes 0, 1 and 2 have their own branches. Every other value, including 3, takes the start/stop
 * branch.
 */
class ShareActionListener(private val sheet: LiveTrackSheet, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> sheet.dismiss()
            1 -> {
                val url = LiveTrackManager.liveStateHolder.value.shareUrl
                // Returns silently when no link exists yet, so nothing is copied or logged.
                url ?: return
                val cm = sheet.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("live_track", url))
                // After the copy, the copied-link message string is passed to d_2.K.
                d_2.K(StringResources.getString(R.string.toast_link_copied))
            }
            2 -> {
                val url = LiveTrackManager.liveStateHolder.value.shareUrl
                url ?: return
                EventTracker.trackNavigationStep(
                    TrackingController.statusText,
                    "LiveShare", "ShareLink"
                )
                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT,
                        listOf(StringResources.getString(R.string.label_track_opens), url).joinToString("\n")
                    )
                }
                val shareIntent = Intent.createChooser(sendIntent, StringResources.getString(R.string.title_share_link))
                sheet.startActivity(shareIntent)
            }
            else -> {
                // The toggle follows the state at click time, so a second tap during a slow redraw
                // still acts on the real state.
                val isActive = LiveTrackManager.liveStateHolder.value.isActive
                if (isActive) {
                    EventTracker.trackNavigationStep(
                        TrackingController.statusText,
                        "LiveShare", "StopLiveTrack"
                    )
                    LiveTrackManager.stopLiveTrack()
                } else {
                    EventTracker.trackNavigationStep(
                        TrackingController.statusText,
                        "LiveShare", "StartLiveTrack"
                    )
                    // User name first, then the current trail title, then a default label
                    val trackName = CallbackExecutor.userInfo?.name
                        ?.takeIf { !it.isBlank() }
                        ?: TrackingController.trailRecord.title
                            .takeIf { !it.isBlank() }
                        ?: StringResources.getString(R.string.label_live_track)
                    // Blank values fall through. For example, a user name of "  " and an empty
                    // trail title give the default live-track label.
                    LiveTrackManager.startLiveTrack(trackName)
                }
            }
        }
    }
}
