/*
 * Checks whether a newer app version exists and either prompts the user or downloads the package
 * in the background. checkUpgrade stores the activity, registers an "Upgrade" handler once per
 * process and takes the larger of two remote version codes; it stops when that code is not newer
 * than the installed one. When silent download is on and a URL is set, it may queue a download on
 * Wi-Fi. It leaves a kind-0 DispatchTask as the installer's listener so the dialog can appear
 * later. Otherwise it shows the dialog only after the silence period has passed, and stores the
 * show time.
 */
package app.update

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.location2.NetworkType
import app.location2.SharedPrefs
import app.res.StringResources
import app.geo.ValueMapper
import com.velvefen.hikely.R
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/** In-app upgrade controller. */
object UpgradeManager {
    /**
     * Set by the first checkUpgrade call, so the handler is registered only once per process.
     */
    @JvmField
    var configRegistered = false

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Held weakly so the manager does not keep a closed activity alive; each checkUpgrade call
     * replaces it.
     */
    @JvmField
    var activityRef: WeakReference<Activity>? = null

    /** [activityRef], as Java callers read it through the instance. */
    fun getActivityRef(): WeakReference<Activity>? = activityRef

    @JvmStatic
    fun checkUpgrade(activity: Activity) {
        activityRef = WeakReference(activity)

        if (!configRegistered) {
            configRegistered = true
            com.bumptech.glide.f_2.p().handlers.put("Upgrade", ValueMapper(4))
        }

        val app = activity.applicationContext
        AppUpdateInstaller.cleanupOldDownloads(app)

        val silenceDays =
            com.bumptech.glide.f_2.p().getInt(7, "Upgrade", "UpgradeSilenceDay")
        // Example: the default of 7 days gives 604800 seconds, and the dialog returns only after
        // more than that has passed since the stored show time.
        val silenceSec = TimeUnit.DAYS.toSeconds(silenceDays.toLong())
        // This is 0 when the dialog was never shown, so the first check passes the silence test.
        val lastShown = SharedPrefs.getLong("Upgrade-LastShowTime", 0L)
        val now = System.currentTimeMillis() / 1000
        // The larger of the two codes is used, so either key alone can announce an upgrade.
        val remoteVerCode =
            maxOf(
                com.bumptech.glide.f_2.p().getInt(0, "Upgrade", "UpgradeVerCode"),
                com.bumptech.glide.f_2.p().getInt(0, "Upgrade", "LatestVerCode"),
            )
        val localVerCode =
            try {
                val pInfo = com.bumptech.glide.e_2.m().packageManager
                    .getPackageInfo(com.bumptech.glide.e_2.m().packageName, 0)
                // longVersionCode exists from Android P and is truncated to Int; older releases
                // read the deprecated int field.
                if (android.os.Build.VERSION.SDK_INT >=
                    android.os.Build.VERSION_CODES.P
                ) {
                    pInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION") pInfo.versionCode
                }
            } catch (e: Exception) {
                // If the lookup fails, the installed version counts as 0, so any positive remote
                // code continues.
                0
            }

        if (remoteVerCode <= localVerCode) return

        val defaultMsg = StringResources.getString(R.string.new_verison_available)
        val message = com.bumptech.glide.f_2.p().getString(
            "Upgrade",
            "UpgradeMessage",
            defaultMsg,
        )
        val upgradeInfo = AppUpdateInfo(remoteVerCode, message)
        // Built here so the download path can hand it to the installer; the task shows the dialog
        // and stores the show time.
        val onReady = DispatchTask(0, activity, upgradeInfo)

        // Silent download: fetch the APK on Wi-Fi instead of prompting now
        val silentDownload =
            com.bumptech.glide.f_2.p().getInt(0, "Upgrade", "UpgradeSilentDownload")
        if (silentDownload == 1) {
            val apkUrl = com.bumptech.glide.f_2.p().getString("Upgrade", "UpgradeApkUrl", "")
            if (!apkUrl.isBlank()) {
                val apkFile = AppUpdateInstaller.getApkFile(activity, remoteVerCode)
                // When no file is returned, or tryInstall returns true, the code falls through to
                // the normal dialog check below.
                if (apkFile != null && !AppUpdateInstaller.tryInstall(activity, apkFile, remoteVerCode)) {
                    // Off Wi-Fi, the check ends with neither a download nor a dialog.
                    if (com.bumptech.glide.e_2.n().transport != NetworkType.WIFI) {
                        return
                    }
                    AppUpdateInstaller.installListener = onReady
                    // Skip if this version is already being downloaded
                    if (
                        AppUpdateInstaller.activeVersionCode ==
                        remoteVerCode
                    ) {
                        return
                    }
                    // The version is recorded before the download is queued, so a later check for
                    // the same version returns early.
                    AppUpdateInstaller.activeVersionCode = remoteVerCode
                    AppUpdateInstaller.executor.execute(
                        DownloadTask(activity, apkUrl, apkFile, upgradeInfo, 0),
                    )
                    return
                }
            }
        }

        // Normal flow: check if silence period has expired
        if (now - lastShown > silenceSec && showUpgradeDialog(activity, upgradeInfo)) {
            SharedPrefs.putLong("Upgrade-LastShowTime", now)
        }
    }

    @JvmStatic
    fun showUpgradeDialog(activity: Activity, info: AppUpdateInfo): Boolean {
        // Returning false here tells callers not to store the show time.
        if (activity.isFinishing || activity.isDestroyed) return false

        val dialog = AlertDialog.Builder(activity)
        val title = StringResources.getString(R.string.upgrade_title)
        dialog.setTitle(title)
        dialog.setMessage(info.message)
        // The dialog cannot be dismissed by back or outside taps, so one of the two buttons must
        // be pressed.
        dialog.setCancelable(false)
        dialog.setPositiveButton(StringResources.getString(R.string.upgrade_now), DialogClickAction(0, activity, info))
        dialog.setNegativeButton(StringResources.getString(R.string.sorry_later), RatingDialogClick(0))
        dialog.create().show()
        return true
    }
}
