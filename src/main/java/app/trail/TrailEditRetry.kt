/*
 * Retries publishing a trail's edited info. If the retry has not already failed and a user is
 * signed in, the fields are posted as a form to update_trail, together with the trail's id and the
 * user's id and OpenId. The two callbacks given to postForm are built from the same arguments as
 * this call.
 */
package app.trail

import android.os.Handler
import android.os.Looper
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.location2.NetworkTasks

/**
 * Posts the trail's info ([title], [description], tags [category], [trailType]) once more after a
 * failed publish. With [failedAgain] set the post already failed on the network, so [errorMessage]
 * shows instead.
 */
fun TrailEditFragment.postRetry(title: String, description: String, category: String, errorMessage: String, trailType: Int, failedAgain: Boolean) {
    val user = CallbackExecutor.userInfo
    // Without a signed-in user the form cannot carry UserId and OpenId, so this case goes down the
    // same path as a second failure.
    if (failedAgain || user == null) {
        // Posting to the main looper makes handleUploadError run on the UI thread, whichever
        // thread called this.
        Handler(Looper.getMainLooper()).post { handleUploadError(errorMessage) }
        return
    }
    val params = mapOf("Id" to trail.id, "UserId" to user.id, "OpenId" to user.openId, "Title" to title,
        "Description" to description, "Tags" to category, "Type" to trailType)
    NetworkTasks.postForm(ApiRequests.createTrailRequest("update_trail", params),
        RetryUploadCallback(this, title, description, category, errorMessage, trailType)::invoke,
        UploadResponseHandler(this, title, description, category, errorMessage, trailType)::invoke)
}
