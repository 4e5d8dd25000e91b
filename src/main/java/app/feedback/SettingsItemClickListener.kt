/*
 * Handles clicks on the settings rows: each row gets its own instance, and cid chooses the action
 * in a single dispatch. The actions clear caches, open the change-password dialog, sign out, ask
 * for a rating, check for an update, or open the terms or about page through openWebPage. Voice,
 * permission and feedback screens are pushed onto R.id.main_container with a back-stack entry, so
 * Back returns to settings.
 */
package app.feedback

import android.os.Build
import android.os.Bundle
import android.view.View
import app.boundary.ApiRequests
import app.boundary.BoundaryPackageLoader
import app.boundary.clearCache
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.kvstore.KvStoreHelper
import app.location2.DirHelper
import app.location2.SharedPrefs
import app.map2.LogLevel
import app.trail2.ChangePasswordDialog
import app.update.AppUpdateInstaller
import app.update.RatingDialogClick
import app.update.UpgradeInfo
import app.update.showUpgradeDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.util.resString
import app.web.openWebPage
import com.bumptech.glide.Glide
import com.velvefen.hikely.R
import java.util.Locale

/**
 * 单击事件
 */
class SettingsItemClickListener(private val fragment: SettingsFragment, private val cid: Int) : View.OnClickListener {
    /**
     * cid values come from SettingsFragment. 0 to 7 and 9 each have a branch, and any other value,
     * such as 8 for the about row, falls to else.
     */
    override fun onClick(v: View) {
        when (cid) {
            0 -> {//清除缓存
                EventTracker.trackUserAction("CleanCache")
                // Four stored entries are deleted by key, then the boundary package cache and the
                // directory caches are cleared.
                KvStoreHelper.getInstance().deleteByKey("Http-Rst-V1")
                KvStoreHelper.getInstance().deleteByKey("Http-Sign-V1")
                KvStoreHelper.getInstance().deleteByKey("Http-Expire-V1")
                KvStoreHelper.getInstance().deleteByKey("TRACK_LAP_INFO")
                BoundaryPackageLoader.clearCache()
                DirHelper.clearCache(3)
                DirHelper.clearCache(4)

                // Glide requires clearMemory on the main thread and clearDiskCache off it, so the
                // disk clear runs on a new thread. The success message can therefore appear before
                // the disk cache is empty.
                Glide.get(com.bumptech.glide.e_2.m()).clearMemory()
                Thread {
                    Glide.get(com.bumptech.glide.e_2.m()).clearDiskCache()
                }.start()
                DirHelper.clearCache(3)
                com.bumptech.glide.d_2.H(LogLevel.Success, R.string.cache_clear_done.resString())
            }

            1 -> {//修改密码
                ChangePasswordDialog().apply {
                    // The dialog gets ChangePasswordAction as onConfirm and is shown in the
                    // fragment's child manager under the tag ChangePwd.
                    onConfirm = ChangePasswordAction()
                }.show(fragment.childFragmentManager, "ChangePwd")
            }

            2 -> {//退出登录
                EventTracker.trackUserAction("SettingsLogout")
                fragment.requireActivity()
                // Sign-out sets the login flag to false and drops the in-memory user. It then
                // stores empty strings for the saved ids, session and user info.
                CallbackExecutor.loggedIn.setValue(false)
                CallbackExecutor.userInfo = null
                SharedPrefs.putString("ThirdOpenId", "")
                SharedPrefs.putString("MyId", "")
                SharedPrefs.putString("MySession", "")
                SharedPrefs.putString("MyUserInfo", "")
            }

            3 -> {//打分
                // Not cancelable, so the dialog closes only through a button; both buttons get
                // RatingDialogClick(5).
                val build: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(fragment.requireActivity()).apply {
                    setTitle(R.string.app_rating)
                    setMessage(R.string.like_our_app_better_try_rating)
                    setPositiveButton(R.string.rate_now, RatingDialogClick(5))
                    setNegativeButton(R.string.rate_late, RatingDialogClick(5))
                    setCancelable(false)
                }
                build.show()
            }

            4 -> {//语音广播
                EventTracker.trackUserAction("SettingsBroadcast")
                val main = fragment.requireActivity()
                val voiceSettings = VoiceSettingsFragment().apply {
                    // All three flags are false: opened from settings rather than from the
                    // navigate page, with no reverse-route options.
                    arguments = (Bundle().apply {
                        putBoolean("arg_opened_from_navigate_page", false)
                        putBoolean("arg_show_reverse_route_setting", false)
                        putBoolean("arg_is_reverse_route", false)
                    })
                }
                val transaction = main.supportFragmentManager.beginTransaction()
                transaction.add(R.id.main_container, voiceSettings)
                // Throws before commit when the transaction disallows back-stack entries, so the
                // screen is never added without a way back.
                if (!transaction.isAddToBackStackAllowed) {
                    throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
                }
                transaction.addToBackStack(null)
                // commitAllowingStateLoss lets the commit run even after the activity has saved
                // its state, at the cost that this change may be lost on restore.
                transaction.commitAllowingStateLoss()
            }

            5 -> {//更新
                EventTracker.trackUserAction("SettingsUpdate")
                val mainContext = fragment.requireActivity()
                AppUpdateInstaller.cleanupOldDownloads(mainContext.applicationContext)
                // The dialog is shown only when latestVerCode is greater than the installed code.
                // For example, 120 against 118 opens it, while 118 or lower shows the no-update
                // message.
                val latestVerCode = com.bumptech.glide.f_2.p().c(0, "Upgrade", "LatestVerCode")
                val versionCode = try {
                    val packageManager = com.bumptech.glide.e_2.m().packageManager
                    val packageInfo =
                        packageManager.getPackageInfo(com.bumptech.glide.e_2.m().packageName, 0)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // On API 28 and up, toInt keeps only the low 32 bits of the long code. A
                        // failed package lookup gives 0, so any positive latest code then counts
                        // as newer.
                        packageInfo.longVersionCode.toInt()
                    } else {
                        packageInfo.versionCode
                    }
                } catch (ignore: Exception) {
                    0
                }
                if (latestVerCode > versionCode) {
                    val defaultMessage = R.string.hellos.resString()
                    mainContext.showUpgradeDialog(
                        UpgradeInfo(
                            com.bumptech.glide.f_2.p().c(0, "Upgrade", "LatestVerCode"),
                            com.bumptech.glide.f_2.p().b("Upgrade", "UpgradeMessage", defaultMessage)
                        )
                    )
                } else {
                    com.bumptech.glide.d_2.K(R.string.no_version_update.resString())
                }
            }

            6 -> {//权限
                val mainContext = fragment.requireActivity()
                val permissions = PermissionResultListener()
                val transaction = mainContext.supportFragmentManager.beginTransaction()
                transaction.add(R.id.main_container, permissions)
                if (!transaction.isAddToBackStackAllowed) {
                    throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
                }
                transaction.addToBackStack(null)
                transaction.commitAllowingStateLoss()
            }

            7 -> {//服务条款
                fragment.requireActivity().openWebPage(R.string.user_agreement.resString(), ApiRequests.userAgreementUrl())
            }

            9 -> {//反馈: the settings' feedback row opens the conversation with the developers
                val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                transaction.add(R.id.main_container, FeedbackFragment())
                transaction.addToBackStack(null)
                transaction.commitAllowingStateLoss()
            }

            else -> {//关于我们
                val activity = fragment.requireActivity()
                val string = R.string.about_us.resString()
                val host = com.bumptech.glide.f_2.p().b("ServiceKeeper", "WebHost", "https://service.example")
                val locale = Locale.getDefault()
                // The language tag is language-country of the default locale, e.g. en-US; with no
                // country it ends in a bare hyphen, such as en-.
                val local = "${locale.language}-${locale.country}"
                var version = "0.0.0"
                try {
                    val packageManager = com.bumptech.glide.e_2.m().packageManager
                    val packageInfo = packageManager.getPackageInfo(com.bumptech.glide.e_2.m().packageName, 0)
                    // version stays 0.0.0 when the package lookup throws or versionName is null,
                    // so the URL always carries a ver value.
                    version = packageInfo.versionName ?: version
                } catch (ignore: Exception) {
                }
                activity.openWebPage(string, "$host/content/about_us_android.php?lang=$local&ver=$version")
            }
        }
    }
}
