/*
 * Error callback that ends a login attempt through CallbackExecutor.failLogin. Kind 0 logs a fixed
 * user-info failure and reports the registration-failed string. Other kinds report the null-result
 * string followed by msg.
 */
package app.boundary

import app.res.StringResources
import app.location2.AppLogger
import com.velvefen.hikely.R

class UserInfoErrorHandler(
    private val owner: PermissionCallback?,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(msg: Any?) {
        // msg must be a String even for kind 0, which never uses it.
        msg as String
        when (kind) {
            0 -> {
                AppLogger.e("UserMgr", "更新用户信息失败content=")
                CallbackExecutor.failLogin(owner, StringResources.getString(R.string.login_reg_failed))
            }
            else -> CallbackExecutor.failLogin(
                owner, StringResources.getString(R.string.json_result_null) + msg
            )
        }
    }

}
