/*
 * Handles a button press on a dialog shown by the navigation activity. The kind given at
 * construction decides the action: kinds 0 and 3 open a system settings screen, 1 and 2 log a
 * permission-deny event and close the activity, and any other kind only closes it. The which
 * argument is never read.
 */
package app.navigate

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.boundary.EventTracker
import com.velvefen.hikely.NavigateActivity

class PermissionDialogListener(private val activity: NavigateActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val act = this.activity
        when (kind) {
            0 -> {
                Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                    // The package URI built from this app's package name points the details screen
                    // at this app.
                    setData(Uri.fromParts("package", act.getPackageName(), null as String?))
                }.also { intent ->
                    act.startActivity(intent)
                }
            }
            1 -> {
                EventTracker.trackEvent("Prepare", "NavView", "PermissionDeny")
                act.finish()
            }
            2 -> {
                EventTracker.trackEvent("Prepare", "NavView", "PermissionDeny")
                act.finish()
            }
            3 -> {
                Intent("android.settings.LOCATION_SOURCE_SETTINGS").also { intent ->
                    act.startActivity(intent)
                }
            }
            else -> {
                act.finish()
            }
        }
    }
}
