package app.feedback

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.res.StringResources
import com.velvefen.hikely.R

/**
 * The permissions page of the settings: each permission the app asks for and whether it is granted;
 * a tap on one opens the app's page in the system settings, where it can be changed.
 */
class PermissionResultListener : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        for (permission in info.requestedPermissions.orEmpty()) {
            val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            list.addView(TextView(context).apply {
                text = StringResources.format(
                    R.string.permission_state, permission.substringAfterLast('.'),
                    StringResources.getString(if (granted) R.string.permission_granted else R.string.permission_denied)
                )
                setOnClickListener {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
                }
            })
        }
        // The page lies over the main screen: opaque, and it keeps the touches to itself.
        return ScrollView(context).apply {
            setBackgroundColor(context.getColor(R.color.surface))
            isClickable = true
            addView(list)
        }
    }
}
