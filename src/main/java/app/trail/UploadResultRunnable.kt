/*
 * Handles an upload reply in one of two modes, chosen by which public constructor is called. A
 * retCode of 200 counts as success. A null response or any other code shows the server's message
 * or a fallback error, after hiding the loading view in mode 0 or the banner in mode 1.
 */
package app.trail

import android.view.View
import app.map2.LogLevel
import app.model.CommonResponse
import app.res.StringResources
import app.common.AppUtils
import com.bumptech.glide.d_2

class UploadResultRunnable private constructor(
    private val mode: Int,
    private val response: CommonResponse?,
    private val detailFragment: TrailDetailFragment?
) : Runnable {
    /**
     * These constructors differ only in argument order: (response, fragment) gives mode 1, and
     * (fragment, response) gives mode 0. Swapping the arguments at a call site silently switches
     * the mode.
     */
    constructor(response: CommonResponse?, detailFragment: TrailDetailFragment?) : this(1, response, detailFragment)

    constructor(detailFragment: TrailDetailFragment?, response: CommonResponse?) : this(0, response, detailFragment)

    override fun run() {
        if (this.mode == 0) {
            this.detailFragment!!.binding?.root?.findViewById<View?>(R.id.loading)?.setVisibility(View.GONE)
            if (this.response != null && this.response.retCode == 200) {
                AppUtils.notifyTrailsChanged()
                // On success, notifyTrailsChanged runs first, and the fragment is updated only
                // while its binding is still non-null.
                if (this.detailFragment.binding != null) {
                    this.detailFragment.useRealtime = true
                    this.detailFragment.refreshCover()
                    this.detailFragment.updateFavoriteIcon()
                }
            } else {
                d_2.H(
                    LogLevel.Error, if (this.response != null)
                        this.response.message
                    else
                        "Upload failed"
                )
            }
            return
        }
        if (this.response == null || this.response.retCode != 200) {
            this.detailFragment!!.setBannerVisible(false)
            d_2.H(
                LogLevel.Error, if (this.response != null)
                    this.response.message
                else
                    StringResources.getString(R.string.upload_failed)
            )
            return
        }
        AppUtils.notifyTrailsChanged()
        // Mode 1 reloads the trail instead of calling refreshCover as mode 0 does.
        if (this.detailFragment!!.binding != null) {
            this.detailFragment.useRealtime = true
            this.detailFragment.updateFavoriteIcon()
            // The trail is loaded afresh, with the photos added
            this.detailFragment.reload()
        }
    }
}
