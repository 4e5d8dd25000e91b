/*
 * Performs one of several fragment updates, chosen by the type code fixed at construction. Type 0
 * reloads a trail whose hash matches, 1 refreshes the favorite icon, and 2 shows offline download
 * progress. Type 3 posts the download size result to the view, 4 hides the banner and logs the
 * error, and any other type hides the track map and logs the error. Each case casts the input to
 * the type it expects, so a mismatched input throws ClassCastException. The return value is always
 * Unit.
 */
package app.trail

import android.view.View
import databinding.TrailDetailBinding
import app.boundary.DownloadProgress
import app.boundary.TrailStore
import app.map2.LogLevel
import com.bumptech.glide.d_2

class EditTrackCallback(
    val context: TrailDetailFragment,
    val type: Int
) : (Any?) -> Any {
    override fun invoke(input: Any?): Any {
        val result = Unit
        val errorLevel = LogLevel.Error
        val fragment = context

        when (type) {
            0 -> {
                val updatedHash = input as String
                // Only an update for the trail on screen matters. If the store lookup by hash
                // returns null, fragment.trail becomes null and nothing is rebound.
                if (updatedHash == fragment.trail?.hash) {
                    fragment.trail?.let { currentTrail ->
                        val reloadedTrail = TrailStore.instance.findTrail(currentTrail.hash)
                        fragment.trail = reloadedTrail
                        reloadedTrail?.let { freshTrail ->
                            fragment.bindTrailInfo(freshTrail)
                            // With no coordinates there is nothing to draw, so only the actions
                            // are refreshed.
                            if (freshTrail.coordinates.isNotEmpty()) {
                                fragment.showTrailDetails(freshTrail)
                            } else {
                                fragment.updateActions(freshTrail)
                            }
                        }
                    }
                }
            }
            1 -> {
                fragment.updateFavoriteIcon()
            }
            2 -> {
                val progress = input as DownloadProgress
                fragment.trail?.let { trailInfo ->
                    val expectedId = trailInfo.key.let { key ->
                        if (key.endsWith("_outdoor")) key else "${key}_outdoor"
                    }
                    if (expectedId == progress.regionId) {
                        val trailBinding = fragment.binding as TrailDetailBinding
                        // The fraction becomes a whole percent, truncated by toInt, so 0.457 gives
                        // 45.
                        val percent = (progress.progress * 100).toInt()
                        trailBinding.downloadProgress.setProgress(percent)
                    }
                }
            }
            3 -> {
                val boxed = input as Result<*>
                val canDownload = boxed.isSuccess
                // A failure or a null value counts as zero tiles, while canDownload still follows
                // isSuccess.
                val tileCount = boxed.getOrNull() as Long? ?: 0L
                val binding = fragment.binding
                if (binding != null) {
                    val trailBinding = binding as TrailDetailBinding
                    // Posting to the root view runs the size update on the view's message queue
                    // after this call returns.
                    trailBinding.root.post(DownloadSizeUpdater(canDownload, fragment, tileCount))
                }
            }
            4 -> {
                val error = input as String
                fragment.setBannerVisible(false)
                d_2.H(errorLevel, error)
            }
            else -> {
                val error = input as String
                val trailBinding = fragment.binding as TrailDetailBinding
                // 8 is the value of View.GONE.
                trailBinding.root.findViewById<View>(R.id.track_map)?.visibility = 8
                d_2.H(errorLevel, error)
            }
        }

        return result
    }
}
