/*
 * A Runnable posted with the download's outcome. It resets the trail page's overlay, bars and
 * download button. It reads the page's binding only when it runs, and does nothing if the view is
 * gone by then.
 */
package app.trail

import android.view.View
import com.velvefen.hikely.R
import databinding.TrailDetailBinding

/**
 * The trail page's offline map state, as a download ends or as the page opens ([size] bytes
 * stored): the download's progress gives way to the page's bars again, and once the map is
 * [downloaded] the download button shows it as done and stays off (on after a failure or without one).
 */
class DownloadSizeUpdater(
    private val downloaded: Boolean,
    private val fragment: TrailDetailFragment,
    @Suppress("UNUSED_PARAMETER") size: Long
) : Runnable {
    override fun run() {
        // A destroyed view, or a binding of another type, leaves the page as it is.
        val binding = fragment.binding as? TrailDetailBinding ?: return
        binding.progressOverlay.visibility = View.GONE
        binding.actionLayout.visibility = View.VISIBLE
        binding.bottomLayout.visibility = View.VISIBLE
        // Example: downloaded true disables the button and shows the done icon; false keeps it
        // clickable for another try.
        binding.downloadButton.isEnabled = !downloaded
        binding.downloadButton.setIconResource(if (downloaded) R.drawable.ic_offline_done else R.drawable.ic_offline)
    }
}
