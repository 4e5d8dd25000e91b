/*
 * Runs when the user confirms the removal dialog. It builds a form request from the trail, user
 * and photo ids and posts it. Either outcome hides the banner first. Only a parsed reply with
 * retCode 200 leads to a new load of the page; anything else is passed to d_2.H at error level.
 */
package app.trail

import android.content.DialogInterface
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.location2.NetworkTasks
import app.map2.LogLevel
import app.model.PhotoPoint
import app.model.Trail
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2

/**
 * The confirmed removal of one of a trail's photos: the backend drops it ("delete_trail_photo"),
 * then the detail page loads the trail afresh. Needs a signed-in user; the banner shows meanwhile.
 */
class DialogAction(
    val fragment: TrailDetailFragment,
    val trail: Trail,
    val photo: PhotoPoint
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // With no signed-in user the click does nothing, and the banner never shows.
        val user = CallbackExecutor.userInfo ?: return
        fragment.setBannerVisible(true)
        val request = ApiRequests.createTrailRequest(
            "delete_trail_photo",
            mapOf("Id" to trail.id, "UserId" to user.id, "OpenId" to user.openId, "PhotoId" to photo.id)
        )
        // The first lambda takes a failed request and the trailing one a reply; both hide the
        // banner before anything else, so it never stays up.
        NetworkTasks.postForm(request, { error ->
            fragment.setBannerVisible(false)
            d_2.H(LogLevel.Error, error.toString())
        }) { _, plain ->
            fragment.setBannerVisible(false)
            val response = c_2.M(plain as String)
            // A reply that can't be parsed counts as a failure and is logged with the fallback
            // text.
            if (response != null && response.retCode == 200) {
                // useRealtime is set before reload so the reload sees it; a page whose view is
                // already gone is not reloaded.
                fragment.useRealtime = true
                if (fragment.binding != null) fragment.reload()
            } else {
                d_2.H(LogLevel.Error, response?.message ?: "Delete failed")
            }
        }
    }
}
