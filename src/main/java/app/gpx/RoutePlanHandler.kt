/*
 * Handles two permission results for MyLocationFragment. A yes/no callback opens the route
 * planner, gated by a remote on/off switch and a per-month usage count. A location-permission map
 * continues when either fine or coarse location is granted: it disables the location button and
 * asks LocationHelper for a position, reporting back through LocationAction.
 */
package app.gpx

import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.commit
import app.boundary.RemoteConfig
import app.boundary.PermissionCallback
import app.kvstore.KvStoreHelper
import app.location2.LocationHelper
import app.map2.LogLevel
import app.res.StringResources
import app.trail.RoutePlanFragment
import app.toast.showErrorToast
import app.toast.showInfoToast
import app.toast.showToast
import app.cronet.ipc.ListUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velvefen.hikely.MyApplication
import com.velvefen.hikely.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RoutePlanHandler(val owner: MyLocationFragment) : PermissionCallback, ActivityResultCallback<Map<String, Boolean>> {
    override fun onResult(allowed : Boolean) {
        if(allowed) {
            val maxRoutePlans = RemoteConfig.getInstance().getInt(100, "RoutePlan", "MonthlyLimit")
            val config = RemoteConfig.getInstance()
            if (config.getInt(1, "RoutePlan", "Enabled") == 1) {
                val limit = config.getInt(100, "RoutePlan", "MonthlyLimit")
                // The month key is yyyyMM formatted with Locale.US, so the count starts over each
                // calendar month, and a missing or non-numeric stored value counts as 0.
                val month = SimpleDateFormat("yyyyMM", Locale.US).format(Date())
                val used = ListUtils.cacheKey("RoutePlan", month)?.toIntOrNull() ?: 0
                // For example, with a limit of 100, a read count of 99 opens the planner and
                // writes 100, while a read count of 100 falls through to the toast below.
                if (used < limit) {
                    val currentMonth = SimpleDateFormat("yyyyMM", Locale.US).format(Date())
                    val count = ListUtils.cacheKey("RoutePlan", currentMonth)?.toIntOrNull() ?: 0
                    KvStoreHelper.getInstance().putString("RoutePlan", currentMonth, (count + 1).toString())
                    owner.requireActivity().supportFragmentManager.commit(allowStateLoss = true) {
                        replace(R.id.main_container, RoutePlanFragment())
                        addToBackStack(null)
                    }
                    return
                }
            }
            // Reached when the feature is switched off or the monthly limit is used up. A denied
            // permission shows nothing at all.
            showToast(LogLevel.Info, String.format(StringResources.getString(R.string.route_monthly_used), maxRoutePlans))
        }
    }
    override fun onActivityResult(result : Map<String, Boolean>) {
        val grants = result
        if (grants[android.Manifest.permission.ACCESS_FINE_LOCATION] != true &&
            grants[android.Manifest.permission.ACCESS_COARSE_LOCATION] != true) {
            showErrorToast("定位权限被拒绝，无法获取位置信息。")
            owner.binding!!.labelText.text = "定位权限被拒绝。"
            return
        }
        showInfoToast("定位权限已授予！尝试获取位置...")
        with(owner.binding!!) {
            (iconView as FloatingActionButton).isEnabled = false
            labelText.text = "正在获取位置..."
        }
        LocationHelper.requestLocation(MyApplication.context, true, true, LocationAction(owner, 1))
    }
}
