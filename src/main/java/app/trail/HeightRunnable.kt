/*
 * Posted with the result, it hands only downloaded to updateOfflineButton; the byte count is not
 * kept.
 */
package app.trail

/**
 * Shows the outcome of an offline-map check or download on the track page's offline button, on
 * the main thread: [downloaded] when the map region is stored ([size] bytes of tiles).
 */
class HeightRunnable(
    private val fragment: TrackDetailFragment,
    private val downloaded: Boolean,
    @Suppress("UNUSED_PARAMETER") size: Long
) : Runnable {
    override fun run() {
        fragment.updateOfflineButton(downloaded)
    }
}
