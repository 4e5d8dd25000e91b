package app.boundary

import app.res.StringResources
import app.config.DebugSettings
import app.location2.SharedPrefs
import app.model.PostDetailResponse
import app.model.User
import com.bumptech.glide.c_2
import com.velvefen.hikely.R
import app.boundary.CallbackExecutor.failLogin
import app.boundary.CallbackExecutor.loggedIn
import app.boundary.CallbackExecutor.loginSource

class LoginHandler(
    private val callback: PermissionCallback?,
    private val kind: Int
) : (Any?, Any?) -> Unit {

    /**
     * Kind 0 handles a login response where p1 is encrypted and p2 is decrypted. Kind 1 stores the
     * email and starts a login with p1 as the email and p2 as the password.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        p1 as String
        p2 as String
        when (kind) {
            0 -> {
                val retCode = c_2.M(p2)
                run {
                    // A null result means parsing failed, so the raw response is added to the
                    // message.
                    if (retCode == null) {
                        failLogin(
                            callback, StringResources.getString(R.string.network_return_error)
                                    + p2
                        )
                    } else if (retCode.retCode != 200) failLogin(
                        callback, String.format(
                            StringResources.getString(R.string.login_spec_error_format),
                            retCode.retCode, retCode.message
                        )
                    ) else {
                        val me = DebugSettings.json.decodeFromString(
                            PostDetailResponse.serializer(User.serializer()), p2
                        ).detail
                        // With no callback, the parsed user is thrown away and nothing is stored.
                        if (callback != null) {
                            CallbackExecutor.userInfo = me
                            loggedIn.value = true
                            SharedPrefs.putString("MyId", me.id)
                            SharedPrefs.putString("MySession", me.session)
                            SharedPrefs.putString("MyUserInfo", p1)

                            // The login source ordinal is saved, and the time is recorded only for
                            // email logins.
                            loginSource?.let { source ->
                                SharedPrefs.putInt(source.ordinal, "login_src_key")
                                if (source == LoginSource.EMAIL)
                                    SharedPrefs.putLong(
                                        "UserLoginTimeKey", System.currentTimeMillis()
                                    )
                            }
                            callback.onResult(true)
                            loggedIn.value =
                                true
                        }
                    }
                }
            }
            else -> {
                SharedPrefs.putString("LastLoginEmail", p1)
                CallbackExecutor.registerWithEmail(p1, p2, callback, "", null)
            }
        }
    }

}
