/*
 * Each LoginSource takes its own path, and every failed or cancelled path ends in
 * CallbackExecutor.failLogin with callback. Google goes through a silent sign-in, and e-mail
 * through LoginDialog, whose submit goes to LoginHandler. Apple fails at once.
 */
package util

import androidx.fragment.app.FragmentActivity
import app.boundary.CallbackExecutor
import app.boundary.LoginHandler
import app.boundary.LoginSource
import app.boundary.PermissionCallback
import app.location2.SharedPrefs
import app.model.User
import app.trail2.LoginDialog
import app.update.DispatchTask

/**
 * The login sheet's handler (kind 3): signs in the way the user picked on [activity] and reports
 * the outcome to [callback].
 */
class Bridge(
    private val kind: Int,
    private val activity: FragmentActivity,
    @JvmField val callback: PermissionCallback?,
    private val silent: Boolean,
) {
    fun signIn(type: LoginSource) {
        // Stored before any branch runs, so it is recorded even when sign-in fails.
        CallbackExecutor.loginSource = type
        when (type) {
            // The Google account already on the device is registered as a third-party user.
            LoginSource.GOOGLE -> CallbackExecutor.signInClient.silentSignIn().addOnCompleteListener(activity) { task ->
                val account = if (task.isSuccessful) task.result else null
                // A failed task gives no account; its exception's message, or empty text, is
                // reported instead.
                if (account == null) {
                    CallbackExecutor.failLogin(callback, task.exception?.message ?: "")
                } else {
                    // A missing id, name or photo becomes an empty string.
                    val user = User(openId = account.id ?: "", name = account.displayName ?: "", icon = account.photoUrl?.toString() ?: "")
                    user.setGooglePlatform()
                    CallbackExecutor.registerThirdParty(user, callback)
                }
            }
            LoginSource.EMAIL -> {
                val dialog = LoginDialog()
                // Prefills the last e-mail stored under LastLoginEmail, and stays empty when none
                // is stored.
                dialog.initialAccount = SharedPrefs.prefs.getString("LastLoginEmail", "") ?: ""
                dialog.onLoginSubmit = { email, password -> LoginHandler(callback, 1).invoke(email, password) }
                // Closing the dialog still reports a failure, with empty text.
                dialog.onCancel = { CallbackExecutor.failLogin(callback, "") }
                // "Create an account" opens the e-mail sign-up, whose way back is this login
                dialog.onSecondaryAction = { DispatchTask(5, activity, PermissionCallback { signIn(LoginSource.EMAIL) }).invoke() }
                // Shown through the activity's fragment manager under the tag EmailLogin.
                dialog.show(activity.supportFragmentManager, "EmailLogin")
            }
            LoginSource.APPLE -> CallbackExecutor.failLogin(callback, "")
        }
    }
}
