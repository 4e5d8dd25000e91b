package app.trail

import android.view.View

/** Shows a running task's progress (percent) on the trail detail page, and hides it once done. */
class ProgressRunnable(
    private val running: Boolean,
    private val fragment: TrailDetailFragment,
    private val progress: Long,
) : Runnable {
    override fun run() {
        val binding = fragment.binding ?: return
        binding.progressBar.visibility = if (running) View.VISIBLE else View.GONE
        binding.progressBar.progress = progress.toInt()
    }
}
