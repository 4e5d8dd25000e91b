package app.boundary

import app.res.StringResources
import app.config.DebugSettings
import app.location2.AppLogger
import app.location2.SharedPrefs
import app.model.PostDetailResponse
import app.model.User
import app.trail2.ListEditFragment
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.velvefen.hikely.R

/**
 * One class serves two callers, picked by mode: 0 handles a refreshed user-info response, 1
 * handles the result of saving a list.
 */
class UserInfoCallback private constructor(
    private val mode: Int,
    private val callback: Any?,
    private val isEditMode: Boolean
) : (Any?, Any?) -> Unit {
    constructor(callback: PermissionCallback?, isEditMode: Boolean) :
            this(0, callback, isEditMode)

    constructor(isEditMode: Boolean, callback: ListEditFragment) :
            this(1, callback, isEditMode)

    override fun invoke(p1: Any?, p2: Any?) {
        when (mode) {
            0 -> {
                // In mode 0, p1 is the encrypted response, which is stored as-is, and p2 is its
                // decrypted JSON, which is parsed here.
                val encryptStr = p1 as String
                val plainStr = p2 as String
                val retCode = c_2.M(plainStr)
                val permissionCallback = callback as PermissionCallback?
                if (retCode != null && retCode.retCode == 200) {
                    val me = DebugSettings.json.decodeFromString(
                        PostDetailResponse.serializer(User.serializer()), plainStr
                    ).detail
                    CallbackExecutor.userInfo = me
                    SharedPrefs.putString("MyId", me.id)
                    SharedPrefs.putString("MySession", me.session)
                    SharedPrefs.putString("MyUserInfo", encryptStr)
                    permissionCallback?.onResult(true)
                    val loginState = CallbackExecutor.loggedIn
                    // In edit mode the flag is set synchronously, so it must be on the main
                    // thread; otherwise postValue hands the update to the main thread.
                    if (isEditMode) {
                        loginState.value = true
                    } else {
                        loginState.postValue(true)
                    }
                    // The counter is read from countSource and written to loginCount, adding one
                    // each time. A null source counts as 0, so the first update writes 1.
                    CallbackExecutor.loginStatus.value =
                        (CallbackExecutor.loginStatusView.value ?: 0) + 1
                } else {
                    val code = retCode?.retCode
                    val message = retCode?.message
                    val msg = "更新用户信息失败 retCode=$code msg=$message"
                    AppLogger.e("UserMgr", msg)
                    CallbackExecutor.failLogin(
                        permissionCallback, StringResources.getString(R.string.login_reg_failed)
                    )
                }
            }
            else -> {
                // In mode 1, p1 is the success flag and p2 is the text that is shown when the save
                // fails.
                val success = p1 as Boolean
                val result = p2 as String
                if (success) {
                    EventTracker.trackUserAction(if (isEditMode) "EditList" else "CreateList")
                    (callback as ListEditFragment).finishEdit()
                } else d_2.K(result)
            }
        }
    }

}
