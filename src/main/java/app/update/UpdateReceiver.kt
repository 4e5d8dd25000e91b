/*
 * Handles one of two broadcast roles fixed at construction by mode: finishing an app update
 * download, or resetting an OpenID request time. For downloads, it matches the broadcast id
 * against AppUpdateInstaller.pendingDownloadId and reads that download's status row from
 * DownloadManager. On success it checks the APK and installs it; on failure it reports an error,
 * and either way it clears the stored pending id. For OpenID, a notify flag decides whether this
 * package is targeted, and if so the matching config's lastRequestTime is zeroed.
 */
package app.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import app.location2.SharedPrefs
import openid.OpenId
import openid.OpenIdConfig
import app.res.StringResources

// Mode 0 handles the update download completion, mode 1 handles OpenID change notifications.
class UpdateReceiver(
    val mode: Int
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (mode) {
            // Mode 0 dereferences both arguments with !!, so a null context or intent throws here,
            // while mode 1 accepts nulls and any other mode does nothing.
            0 -> handleDownloadComplete(context!!, intent!!)
            1 -> handleOpenId(context, intent)
        }
    }

    private fun handleDownloadComplete(context: Context, intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // Broadcasts for other downloads return without unregistering, so the receiver keeps
        // waiting for the pending id; a missing extra reads as -1.
        if (id != AppUpdateInstaller.pendingDownloadId) return
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query: Cursor? = downloadManager.query(
            DownloadManager.Query().setFilterById(AppUpdateInstaller.pendingDownloadId)
        )
        // With no cursor no status can be read, so the receiver is dropped and nothing else
        // happens.
        if (query == null) {
            AppUpdateInstaller.unregisterDownloadReceiver(context)
            return
        }
        query.use { cursor ->
            val moved = cursor.moveToFirst()
            // No row for the id is handled as a failed update.
            if (!moved) {
                com.bumptech.glide.d_2.K(StringResources.getString(2131755576))
                AppUpdateInstaller.unregisterDownloadReceiver(context)
                return
            }
            val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            val status = cursor.getInt(statusIndex)
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                AppUpdateInstaller.cancelRetryTask()
                SharedPrefs.putLong("Upgrade-PendingDownloadId", -1L)
                // return@use exits only the lambda, so the receiver is still unregistered below; a
                // missing APK or unparseable version ends without any message.
                val apkFile = AppUpdateInstaller.pendingApk ?: return@use
                val parseVersion = AppUpdateInstaller.parseVersionCode(apkFile.name) ?: return@use
                // An APK that fails the check is deleted before the error is shown, so it is not
                // installed.
                if (!AppUpdateInstaller.isApkValid(context, apkFile, parseVersion)) {
                    AppUpdateInstaller.logWarn("handleDownloadCompleted apk invalid after success")
                    apkFile.delete()
                    com.bumptech.glide.d_2.K(StringResources.getString(2131755576))
                    return@use
                }
                AppUpdateInstaller.installOrRequestPermission(context, apkFile, parseVersion)
            } else {
                // Every status other than successful, such as running, paused or failed, takes
                // this branch.
                val statusText = "handleDownloadCompleted not success, status=$status"
                AppUpdateInstaller.logWarn(statusText)
                AppUpdateInstaller.cancelRetryTask()
                SharedPrefs.putLong("Upgrade-PendingDownloadId", -1L)
                com.bumptech.glide.d_2.K(StringResources.getString(2131755576))
            }
        }
        // Reached after every path through the cursor block, including each return@use exit.
        AppUpdateInstaller.unregisterDownloadReceiver(context)
    }

    private fun handleOpenId(context: Context?, intent: Intent?) {
        val currentContext = context ?: return
        val currentIntent = intent ?: return
        val notifyFlag = currentIntent.getIntExtra("openIdNotifyFlag", 0)
        val resetFlag = shouldUpdateId(notifyFlag, currentIntent, currentContext)
        if (resetFlag) {
            updateOpenId(currentIntent, currentContext)
        }
    }

    /**
     * Flag 1 targets one package name, flag 2 a list and 0 every package; other flags return
     * false. For example, flag 2 with a missing list gives false.
     */
    private fun shouldUpdateId(notifyFlag: Int, intent: Intent, context: Context): Boolean {
        return when (notifyFlag) {
            1 -> {
                TextUtils.equals(intent.getStringExtra("openIdPackage"), context.packageName)
            }
            2 -> {
                val list = intent.getStringArrayListExtra("openIdPackageList")
                list?.contains(context.packageName) ?: false
            }
            0 -> true
            else -> false
        }
    }

    private fun updateOpenId(intent: Intent, context: Context) {
        val type = intent.getStringExtra("openIdType")
        val openId = OpenId.getInstance()
        // An unknown or missing type yields null, so nothing is reset.
        val config: OpenIdConfig? = when (type) {
            "oaid" -> openId.oaid as OpenIdConfig?
            "vaid" -> openId.vaid as OpenIdConfig?
            "aaid" -> openId.aaid as OpenIdConfig?
            "udid" -> openId.udid as OpenIdConfig?
            else -> null
        }
        // Only the request time is zeroed; the id value itself is not changed here.
        config?.lastRequestTime = 0L
    }
}
