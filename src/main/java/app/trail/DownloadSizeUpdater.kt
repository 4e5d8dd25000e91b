package app.trail

import android.view.View
import databinding.TrailDetailBinding

/**
 * An offline-map download of the trail page ended ([size] bytes stored): its progress bar goes
 * away, and the download button stays off once the map is [downloaded] (on again after a failure).
 */
class DownloadSizeUpdater(
    private val downloaded: Boolean,
    private val fragment: TrailDetailFragment,
    @Suppress("UNUSED_PARAMETER") size: Long
) : Runnable {
    override fun run() {
        val binding = fragment.binding as? TrailDetailBinding ?: return
        binding.downloadProgress.visibility = View.GONE
        binding.downloadButton.isEnabled = !downloaded
    }
}
