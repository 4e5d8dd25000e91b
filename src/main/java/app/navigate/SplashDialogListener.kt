/*
 * Handles the buttons of the splash screen's privacy dialog, with mode choosing the action. Mode 0
 * opens the privacy policy in a browser and shows the dialog again. Mode 1 records approval in
 * shared preferences and continues. Any other mode finishes the activity.
 */
package app.navigate

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.boundary.ApiRequests
import app.location2.SharedPrefs
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.velvefen.hikely.MyApplication
import com.velvefen.hikely.SplashActivity

class SplashDialogListener(val activity: SplashActivity, val mode: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val b = activity
        when (mode) {
            // Open the privacy policy page in a browser, then show the dialog again
            0 -> {
                val b1 = MyApplication.INSTANCE
                val s = ApiRequests.getPrivacyPolicyUrl()
                val uri =
                    Uri.parse(if (!s.startsWith("http://") && !s.startsWith("https://")) "http://$s" else s)
                val openIntent = Intent(Intent.ACTION_VIEW, uri)
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Without this check, startActivity would throw when no installed app handles the
                // view intent.
                if (openIntent.resolveActivity(e_2.m().packageManager) != null) {
                    e_2.m().startActivity(openIntent)
                } else {
                    d_2.K("无法打开网页，请确保已安装浏览器。")
                }
                b.showPrivacyDialog()
            }

            1 -> {
                SharedPrefs.putBoolean("HasApprovedPrivatePolicy", true)
                b.onPrivacyApproved()
                di.dismiss()
            }

            else -> {
                b.finish()
            }
        }
    }
}
