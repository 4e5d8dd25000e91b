/*
 * Sends a password-change request for the signed-in user, posting both encoded passwords with the
 * user's id and openId as a "change_pwd" form and handing onDone to both callbacks.
 */
package app.feedback

import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.ResultAdapter
import app.location2.NetworkTasks
import app.location2.postForm
import app.request.RequestDoneCallback
import app.util.encodePassword

/**
 * action for request password changing
 */
class ChangePasswordAction : (String, String, (Boolean, String?) -> Unit) -> Unit {
    override fun invoke(oldPwd: String, newPwd: String, onDone: (Boolean, String?) -> Unit) {
        // With no stored user the method returns before building any request, so onDone is not
        // called.
        val user = CallbackExecutor.userInfo ?: return
        val params: HashMap<String, Any?> = hashMapOf(
            "Id" to user.id, "OpenId" to user.openId, "OldPassword" to oldPwd.encodePassword(), "NewPassword" to newPwd.encodePassword()
        )
        val request = ApiRequests.createLogRequest("change_pwd", params)
        NetworkTasks.postForm(request, RequestDoneCallback(onDone, 1), ResultAdapter(onDone, 0))
    }
}
