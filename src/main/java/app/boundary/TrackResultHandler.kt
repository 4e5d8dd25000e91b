/*
 * Mode 0 handles a profile-update reply, and any other mode posts a trail-list download to the UI
 * thread. In mode 0 with retCode 200, the success handler gets the message and the cached user
 * takes name, intro and favTypes from data. loginStatus is then bumped so observers refresh. Other
 * outcomes go to the error handler in callback.
 */
package app.boundary

import app.res.StringResources
import app.model.TrailList
import app.model.User
import app.request.ApiRequest
import app.trail.ErrorMessageHandler
import app.trail2.TrailListFragment
import app.update.DownloadTask
import com.bumptech.glide.c_2
import com.velvefen.hikely.R

class TrackResultHandler(
    private val handler: Any?,
    private val callback: Any?,
    private val data: Any?,
    private val mode: Int
) : (Any?, Any?) -> Unit {

    override fun invoke(result: Any?, p2: Any?) {
        when (mode) {
            0 -> {
                val retCode = c_2.M(p2 as String)
                val errMsg = callback as ErrorMessageHandler
                if (retCode != null) {
                    val message = retCode.message
                    if (retCode.retCode == 200) {
                        (this.handler as ErrorMessageHandler).invoke(message)
                        // If no user is cached, the edits are not copied, but the counter still
                        // increments.
                        CallbackExecutor.userInfo?.let { profile ->
                            val updated = data as User
                            profile.name = updated.name
                            profile.intro = updated.intro
                            profile.favTypes = updated.favTypes
                        }
                        // The new value is loginStatusView's value plus one, with null counted as
                        // 0, so null gives 1.
                        CallbackExecutor.loginStatus.value =
                            (CallbackExecutor.loginStatusView.value ?: 0) + 1
                    } else errMsg(message)
                } else errMsg(StringResources.getString(R.string.network_empty))
            }

            else -> {
                // This cast throws unless result is a String.
                result as String
                val fragment = this.handler as TrailListFragment
                // If the fragment has no activity, the download task is never run.
                fragment.activity?.runOnUiThread(
                    DownloadTask(
                        fragment, callback as ApiRequest, data as TrailList, result
                    )
                )
            }
        }
    }

}
