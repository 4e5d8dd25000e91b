package app.boundary

import app.res.StringResources
import app.location2.AppLogger
import com.velvefen.hikely.R

class UserInfoErrorHandler(
    private val owner: PermissionCallback?,
    private val kind: Int
) : (String) -> Unit {

    override fun invoke(msg: String) {
        when (kind) {
            0 -> {
                // The log text does not include msg.
                AppLogger.error("UserMgr", "更新用户信息失败content=")
                CallbackExecutor.reportError(owner, StringResources.getString(R.string.login_reg_failed))
            }
            else -> CallbackExecutor.reportError(
                owner, StringResources.getString(R.string.json_result_null) + msg
            )
        }
    }

}
