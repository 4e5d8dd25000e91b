/*
 * Opens driving directions to a fixed point in an external map app when the view is clicked.
 * onClick builds a deep-link URI for app.mapType and pins the intent to that app's package. It
 * starts the activity from the application context if something resolves it, and otherwise shows a
 * toast. The sheet is dismissed afterwards in every case.
 */
package app.trail2

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.net.toUri
import app.toast.showToast
import com.velvefen.hikely.MyApplication

class MapNavigationListener(
    private val lat: Double,
    private val lng: Double,
    private val name: String,
    private val app: MapAppOption,
    private val sheet: NavigationAppsFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {

        // Only the three known mapType strings produce a URI; any other value gives null, which
        // skips the launch and shows the unsupported-type toast.
        val uri: Uri? = when (app.mapType) {
            "gaode" -> "amapuri://route/plan/?dlat=$lat&dlon=$lng&dname=$name&dev=0&t=0".toUri()
            "baidu" -> {
                // 百度地图 URI 方案
                "baidumap://map/direction?destination=latlng:$lat,$lng|name:${name}&mode=driving&src=your_app_name".toUri()
            }
            "google" -> {
                // Google 地图 URI 方案 - 直接导航
                "google.navigation:q=$lat,$lng&mode=d".toUri()
            }
            else -> null
        }

        if (uri != null) {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // 显式指定包名
            when (app.mapType) {

                "gaode" -> {
                    intent.setPackage("com.autonavi.minimap")
                }
                "baidu" -> {
                    intent.setPackage("com.baidu.BaiduMap")
                }
                "google" -> {
                    // 设置 Google 地图包名
                    intent.setPackage("com.google.android.apps.maps")
                }
            }

            // With the package pinned, this resolves to null when that app is not installed, so
            // the toast is shown instead of an ActivityNotFoundException.
            if (intent.resolveActivity(MyApplication.instance.packageManager) != null) {
                MyApplication.instance.startActivity(intent)
            } else {
                val appName = app.mapType
                showToast("未检测到 $appName 地图应用")
            }
        } else {
            showToast("不支持的地图类型")
        }
        sheet.dismiss()
    }
}
