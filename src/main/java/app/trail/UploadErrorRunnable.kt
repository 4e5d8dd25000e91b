/*
 * Reports a failed upload on the fragment. Mode 0 hides the loading view and any other mode hides
 * the banner, and both show the exception's message or a fallback text.
 */
package app.trail

import android.view.View
import app.map2.LogLevel
import app.res.StringResources
import com.bumptech.glide.d_2
import java.io.IOException

class UploadErrorRunnable(
    private val detailFragment: TrailDetailFragment?,
    private val error: IOException,
    private val mode: Int
) : Runnable {
    override fun run() {
        when {
            this.mode != 0 -> {
                // The fragment is asserted non-null, so callers must supply one.
                this.detailFragment!!.setBannerVisible(false)
                d_2.H(LogLevel.Error,this.error.localizedMessage ?: StringResources.getString(R.string.upload_failed))
            }
            this.mode == 0 -> {
                this.detailFragment!!.binding?.root?.findViewById<View?>(R.id.loading)?.setVisibility(View.GONE)
                d_2.H(LogLevel.Error,this.error.localizedMessage?: "Upload failed")
            }
        }
    }
}
