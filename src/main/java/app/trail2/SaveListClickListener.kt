/*
 * Handles two kinds of click, chosen by kind. KIND_SAVE_DIST validates a ListEditFragment's title
 * field and, depending on isUpdate, posts an update_list or create_list form request through
 * NetworkTasks, with a UserInfoCallback reporting the outcome to that fragment. Any other kind
 * stores a key on a DateRangeDialog and refreshes it.
 */
package app.trail2

import android.view.View
import app.request.ApiRequest
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.OverlayTrailItem
import app.boundary.UserInfoCallback
import app.boundary.ResultAdapter
import app.location2.NetworkTasks
import app.net.ResponseCallback
import app.res.StringResources

/**
 * owner and payload are cast in onClick, so they must match kind: for saving, a ListEditFragment,
 * plus the list id String as payload when updating; otherwise a DateRangeDialog, with an
 * OverlayTrailItem payload unless isUpdate is true.
 */
class SaveListClickListener(val kind: Int, val owner: Any, val payload: Any?, val isUpdate: Boolean) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            KIND_SAVE_DIST -> {
                val dialog = owner as ListEditFragment
                val binding = dialog.binding!!
                val title = binding.titleInput.text.toString()
                val description = binding.descriptionInput.text.toString()
                // A blank title, such as spaces only, shows an error on the title layout and
                // returns before any request; the next valid attempt clears it.
                if (title.isBlank()) {
                    binding.titleLayout.error = StringResources.string(R.string.trail_list_title_empty)
                    return
                }
                binding.titleLayout.error = null
                val callback = UserInfoCallback(isUpdate, dialog)
                if (isUpdate) {
                    val privacy = dialog.privacy
                    val listId = payload as String
                    val user = CallbackExecutor.userInfo
                    // Without a logged-in user no request is made, and the callback is invoked at
                    // once with false and the please-login message.
                    if (user == null) {
                        callback.invoke(false, StringResources.string(R.string.please_login))
                    } else {
                        // Updating sends the list id but not the user's name and icon, which only
                        // the create request below carries.
                        val params = mapOf(
                            "UserId" to user.id,
                            "OpenId" to user.openId,
                            "Id" to listId,
                            "Title" to title,
                            "Description" to description,
                            "Privacy" to privacy,
                        )
                        val request = ApiRequest()
                        request.url = ApiRequests.listUrl
                        request.action = "update_list"
                        request.params = params
                        // The ResponseCallback and the ResultAdapter both wrap the same callback.
                        NetworkTasks.postForm(request, ResponseCallback(callback, 3), ResultAdapter(callback, 1))
                    }
                } else {
                    val privacy = dialog.privacy
                    val user = CallbackExecutor.userInfo
                    if (user == null) {
                        callback.invoke(false, StringResources.string(R.string.please_login))
                    } else {
                        val params = mapOf(
                            "UserId" to user.id,
                            "OpenId" to user.openId,
                            "User" to user.name,
                            "Icon" to user.icon,
                            "Title" to title,
                            "Description" to description,
                            "Privacy" to privacy,
                        )
                        val request = ApiRequest()
                        request.url = ApiRequests.listUrl
                        request.action = "create_list"
                        request.params = params
                        NetworkTasks.postForm(request, ResponseCallback(callback, 3), ResultAdapter(callback, 1))
                    }
                }
            }

            else -> {
                // When isUpdate is true the key is set to null and payload is never read.
                val key = if (!isUpdate) (payload as OverlayTrailItem).key else null
                val dialog = owner as DateRangeDialog
                dialog.selectedKey = key
                dialog.refresh()
            }
        }
    }

    companion object {
        const val KIND_SAVE_DIST: Int = 0
        const val KIND_CANCEL_DIST: Int = 1
    }
}
