/*
 * The kind picks the button. Play and record toggle on the fragment's playing and recording flags,
 * starting or stopping through its methods.
 */
package app.trail

import android.media.projection.MediaProjectionManager
import android.view.View
import com.velvefen.hikely.R

/** The 3D flyover's buttons by [kind]: 0 back, 1 play or pause, 2 start or stop the screen recording. */
class Hiking3DClickListener(private val fragment: Hiking3DFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Back goes through the activity's dispatcher, so any registered back handling applies
            // first.
            0 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            1 -> if (fragment.playing) {
                fragment.playing = false
                // Pausing keeps the current progress in savedProgress and removes the pending
                // ticker, so no playback step runs while paused.
                fragment.savedProgress = fragment.progress
                fragment.mainHandler.removeCallbacks(fragment.playbackTicker)
                // The play icon returns so the same button can resume.
                fragment.binding?.icon?.setImageResource(R.drawable.ic_play)
            } else {
                fragment.startPlayback()
            }
            else -> if (fragment.recording) {
                fragment.stopRecording()
            } else {
                // The user's consent comes back to the page's permission launcher, which starts the capture.
                val manager = fragment.lazyScreenInfo.value as MediaProjectionManager
                fragment.permissionLauncher.launch(manager.createScreenCaptureIntent())
            }
        }
    }
}
