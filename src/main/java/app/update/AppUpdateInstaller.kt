/*
 * Downloads an update APK into the app's external "Download" folder and hands it to the system
 * package installer. Two download paths exist: downloadApk enqueues a DownloadManager job, while
 * downloadSilently streams over HttpURLConnection into a ".download" temp file that can be
 * resumed. The pending version, APK URL and download id live in SharedPrefs, so
 * continuePendingUpdate can pick the flow back up after a restart. It branches on the
 * DownloadManager job state. The singleton's fields hold the live job, the registered completion
 * receiver and the scheduled RetryTask, and the UI-facing methods expect to run on the main
 * thread.
 */
package app.update

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import app.location2.AppLogger
import app.location2.SharedPrefs
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.velvefen.hikely.R
import androidx.core.content.ContextCompat
import app.res.StringResources
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppUpdateInstaller {

    private const val TAG = "AppUpdateInstaller"
    /**
     * Delay before the RetryTask first runs; the same task object is reused, so a second enqueue
     * while one is scheduled does not post another.
     */
    private const val DOWNLOAD_RETRY_DELAY_MS = 2000L

    /**
     * Every RetryTask is posted to this Handler; cancelRetryTask removes it from here.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    var downloadReceiver: UpdateReceiver? = null
    var pendingApk: File? = null
    /**
     * -1 means no job is tracked; unregisterDownloadReceiver resets it to -1 together with the
     * receiver.
     */
    var pendingDownloadId: Long = -1L

    var retryTask: RetryTask? = null

    /**
     * When this equals the pending version, continuePendingUpdate treats the download as already
     * active and neither re-queries nor re-enqueues.
     */
    @Volatile
    var activeVersionCode: Int = 0

    @Volatile
    var downloadInProgress: Boolean = false

    @Volatile
    var installListener: DispatchTask? = null

    /* ---------------- 主下载逻辑 ---------------- */

    fun downloadApk(activity: Activity, versionCode: Int, apkUrl: String) {
        val manager = activity.getSystemService("download") as DownloadManager
        val file = getApkFile(activity, versionCode)
        if (file == null) {
            d_2.K(StringResources.getString(R.string.install_failed))
            return
        }
        // Any earlier file for the same version is deleted first. DownloadManager writes to the
        // same name, and a leftover could otherwise be taken for a finished download.
        val exists = file.exists()
        if (exists) {
            file.delete()
        }
        var request: DownloadManager.Request
        // Uri.parse accepts almost any string, so a bad URL mostly fails here in the Request
        // constructor, which only accepts http and https URIs.
        try {
            request = DownloadManager.Request(Uri.parse(apkUrl))
        } catch (e: Exception) {
            d_2.K(StringResources.getString(R.string.update_download_failed))
            return
        }
        request.setTitle(StringResources.getString(R.string.app_name))
        request.setDescription(StringResources.getString(R.string.update_downloading))
        request.setMimeType("application/vnd.android.package-archive")
        request.setNotificationVisibility(1)
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(false)
        // This lands in the same folder and file name that getApkFile returns, so later checks
        // find the download at that path.
        request.setDestinationInExternalFilesDir(activity, "Download", file.name)
        // The receiver is registered before enqueue, so a fast completion broadcast is not missed;
        // the enqueue failure path unregisters it again.
        registerDownloadReceiver(activity.applicationContext)
        pendingApk = file
        var downloadId: Long
        try {
            downloadId = manager.enqueue(request)
        } catch (e: Exception) {
            val msg = "downloadApk enqueue failed: ${e.message}"
            if (AppLogger.enabled) {
                val logger = AppLogger.logFile
                if (logger != null && msg.isNotBlank() && TAG.isNotBlank()) {
                    if (logger.useAndroidLog) {
                        Log.w(TAG, msg)
                    } else {
                        logger.writeLog(5, TAG, msg)
                    }
                }
            }
            unregisterDownloadReceiver(activity.applicationContext)
            d_2.K(StringResources.getString(R.string.install_failed))
            return
        }
        pendingDownloadId = downloadId
        // The id is persisted so continuePendingUpdate can ask DownloadManager about this job
        // after a process restart.
        SharedPrefs.putLong("Upgrade-PendingDownloadId", pendingDownloadId)
        val appContext = activity.applicationContext
        // Only one retry runnable is ever scheduled; clearPendingUpdate and cancelRetryTask reset
        // this field to null.
        if (retryTask == null) {
            retryTask = RetryTask(0, appContext.applicationContext)
            retryTask?.let {
                mainHandler.postDelayed(it, DOWNLOAD_RETRY_DELAY_MS)
            }
        }
        d_2.K(StringResources.getString(R.string.update_download_started))
    }

    /* ---------------- 静默下载（支持断点续传） ---------------- */

    @Throws(IOException::class)
    fun downloadSilently(context: Context, apkUrl: String, file: File, versionCode: Int) {
        // Partial data goes to "<name>.download", which parseVersionCode also recognises, so
        // cleanupOldDownloads removes stale partials too.
        val tempFile = File(file.parentFile, "${file.name}.download")
        // A non-empty temp file turns on resume: with 1048576 bytes already present, the request
        // sends "Range: bytes=1048576-".
        val downloadedLength = if (tempFile.exists()) tempFile.length() else 0L
        var url = apkUrl
        var redirects = 0
        // Five requests at most, redirects 0 to 4. If the fifth response is still a 3xx, the loop
        // ends and "Too many redirects" is thrown, so content can arrive after at most four hops.
        while (redirects < 5) {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            // Redirects are followed by hand, so the Range header is sent again on every hop.
            connection.instanceFollowRedirects = false
            // The "identity" encoding keeps the byte counts uncompressed, so the Range offset
            // matches the length of the file on disk.
            connection.setRequestProperty("Accept-Encoding", "identity")
            if (downloadedLength > 0L) {
                connection.setRequestProperty("Range", "bytes=$downloadedLength-")
            }
            connection.connect()
            val responseCode = connection.responseCode
            // 手动处理重定向
            if (responseCode in 300..399) {
                val location = connection.getHeaderField("Location")
                connection.disconnect()
                if (location == null || location.isBlank()) {
                    throw IllegalStateException("HTTP redirect without Location")
                }
                url = URL(URL(url), location).toString()
                redirects++
                continue
            }
            try {
                // On 200 the server sent the whole body, so any partial is discarded and writing
                // starts fresh. On 206 the body is appended only when a Range was actually sent.
                // On 416 the stored offset is unusable, so the partial is dropped and the next
                // attempt starts at zero.
                val append = when (connection.responseCode) {
                    200 -> {
                        if (downloadedLength > 0L) {
                            tempFile.delete()
                        }
                        false
                    }

                    206 -> downloadedLength > 0L

                    416 -> {
                        tempFile.delete()
                        throw IllegalStateException("HTTP ${connection.responseCode}")
                    }

                    else -> throw IllegalStateException("HTTP ${connection.responseCode}")
                }
                connection.inputStream.use { input ->
                    FileOutputStream(tempFile, append).use { output ->
                        input.copyTo(output)
                    }
                }
                // An empty result counts as a failure, so a zero-length body never replaces the
                // target file.
                if (!(tempFile.exists() && tempFile.length() > 0L)) {
                    throw IllegalStateException("Silent download file is empty")
                }
                if (file.exists()) {
                    file.delete()
                }
                // The target is written only by this rename, so an interrupted copy leaves just
                // the temp file for the next resume.
                if (!tempFile.renameTo(file)) {
                    throw IllegalStateException("Rename silent download failed")
                }
                // The renamed file must parse as an archive with the expected version code, or it
                // is deleted. The exception then reaches the caller, which is declared to handle
                // IOException, though this one is an IllegalStateException.
                if (!isApkValid(context, file, versionCode)) {
                    file.delete()
                    throw IllegalStateException("Silent download apk is invalid")
                }
            } finally {
                connection.disconnect()
            }
            return
        }
        throw IllegalStateException("Too many redirects")
    }

    /* ---------------- 核心：继续下载 + 安装 ---------------- */

    @JvmStatic
    fun continuePendingUpdate(activity: Activity) {
        // Nothing happens unless both a positive version code and a non-blank URL were stored.
        val info = loadPendingUpdate() ?: return
        val currentVersion = try {
            val packageInfo = e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0)
            // From API 28 the long version code is read, and toInt keeps only its low 32 bits. If
            // the lookup throws, the installed version counts as 0, so any pending version is
            // newer.
            if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
        } catch (e: Exception) {
            0
        }
        // 待更新版本不高于已安装版本
        if (info.versionCode <= currentVersion) {
            clearPendingUpdate()
            cleanupOldDownloads(activity.applicationContext)
            return
        }
        // Without external storage there is no path for the APK, so the flow stops and the pending
        // state is kept for a later call.
        val file = getApkFile(activity, info.versionCode) ?: run {
            val msg = "continuePendingUpdate abort: apk file path unavailable"
            if (AppLogger.enabled) {
                val logger = AppLogger.logFile
                if (logger != null && msg.isNotBlank() && TAG.isNotBlank()) {
                    if (logger.useAndroidLog) {
                        Log.w(TAG, msg)
                    } else {
                        logger.writeLog(5, TAG, msg)
                    }
                }
            }
            d_2.K(StringResources.getString(R.string.install_failed))
            return
        }
        // 同版本已在下载中
        if (activeVersionCode == info.versionCode) {
            downloadInProgress = true
            d_2.K(StringResources.getString(R.string.update_downloading))
            return
        }
        // queryDownloadStatus returns Unknown when the stored id is -1 or DownloadManager no
        // longer has the job, so the Unknown branch is the one used after a silent download or a
        // finished and removed job.
        when (queryDownloadStatus(activity, info.downloadId)) {
            JobStatus.Success -> {
                // 下载完成，但需校验
                SharedPrefs.putLong("Upgrade-PendingDownloadId", -1L)
                if (!isApkValid(activity, file, info.versionCode)) {
                    val msg = "continuePendingUpdate: download success but apk invalid, restart download"
                    if (AppLogger.enabled) {
                        val logger = AppLogger.logFile
                        if (logger != null && msg.isNotBlank() && TAG.isNotBlank()) {
                            if (logger.useAndroidLog) {
                                Log.w(TAG, msg)
                            } else {
                                logger.writeLog(5, TAG, msg)
                            }
                        }
                    }
                    // A corrupt or wrong-version file is deleted and a new job is enqueued through
                    // downloadApk, which stores a new id.
                    file.delete()
                    downloadApk(activity, info.versionCode, info.apkUrl)
                    return
                }
                installOrRequestPermission(activity, file, info.versionCode)
            }

            JobStatus.Running -> {
                // 还在下载，只恢复状态和 receiver，不再入队
                pendingApk = file
                pendingDownloadId = info.downloadId
                registerDownloadReceiver(activity.applicationContext)
                val appContext = activity.applicationContext
                if (retryTask == null) {
                    retryTask = RetryTask(0, appContext.applicationContext)
                    retryTask?.let {
                        mainHandler.postDelayed(it, DOWNLOAD_RETRY_DELAY_MS)
                    }
                }
                // 这里什么都不做，等 COMPLETE 广播
            }

            JobStatus.Failed -> {
                // 明确失败，允许重下
                val msg = "continuePendingUpdate: download failed, restart"
                if (AppLogger.enabled) {
                    val logger = AppLogger.logFile
                    if (logger != null && msg.isNotBlank() && TAG.isNotBlank()) {
                        if (logger.useAndroidLog) {
                            Log.w(TAG, msg)
                        } else {
                            logger.writeLog(5, TAG, msg)
                        }
                    }
                }
                SharedPrefs.putLong("Upgrade-PendingDownloadId", -1L)
                file.delete()
                downloadApk(activity, info.versionCode, info.apkUrl)
            }

            // With no usable job state, the file on disk decides. For example, a valid
            // hikely-120.apk for pending version 120 is installed, unless an install intent was
            // already launched for 120.
            JobStatus.Unknown -> {
                // 状态未知：文件无效则重下，否则尝试安装
                if (!isApkValid(activity, file, info.versionCode)) {
                    file.delete()
                    downloadApk(activity, info.versionCode, info.apkUrl)
                    return
                }
                if (SharedPrefs.getInt("Upgrade-InstallIntentLaunchedVersion", 0) != info.versionCode) {
                    installOrRequestPermission(activity, file, info.versionCode)
                }
            }
        }
    }

    /* ---------------- 权限 + 安装 ---------------- */

    fun installOrRequestPermission(context: Context, file: File, versionCode: Int) {
        if (!isApkValid(context, file, versionCode)) {
            val msg = "installOrRequestPermission abort: apk not ready, file=${file.absolutePath}"
            if (AppLogger.enabled) {
                val logger = AppLogger.logFile
                if (logger != null && msg.isNotBlank() && TAG.isNotBlank()) {
                    if (logger.useAndroidLog) {
                        Log.w(TAG, msg)
                    } else {
                        logger.writeLog(5, TAG, msg)
                    }
                }
            }
            d_2.K(StringResources.getString(R.string.install_failed))
            return
        }
        // Without the unknown-sources grant, the settings screen opens only once per version.
        // Later calls for the same version return quietly until the user grants it, and the next
        // call then reaches the install step.
        if (!context.packageManager.canRequestPackageInstalls()) {
            if (SharedPrefs.getInt("Upgrade-InstallPermissionRequestedVersion", 0) != versionCode) {
                SharedPrefs.putInt(versionCode, "Upgrade-InstallPermissionRequestedVersion")
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            return
        }
        // Each version gets at most one install intent. clearPendingUpdate removes this marker,
        // which allows a retry.
        if (SharedPrefs.getInt("Upgrade-InstallIntentLaunchedVersion", 0) == versionCode) {
            return
        }
        // The authority "<packageName>.fileprovider" must match a FileProvider declared in the
        // manifest whose paths cover the external "Download" folder, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The marker is written before startActivity, so a second call cannot launch a duplicate
        // installer even if the first launch is still under way.
        SharedPrefs.putInt(versionCode, "Upgrade-InstallIntentLaunchedVersion")
        context.startActivity(intent)
    }

    /* ---------------- 下载管理器广播 ---------------- */

    fun registerDownloadReceiver(context: Context) {
        // Any earlier receiver is dropped first, so only one is registered at a time. runCatching
        // absorbs the error when it was registered on a different Context or already removed.
        downloadReceiver?.let {
            runCatching { context.unregisterReceiver(it) }
        }
        val receiver = UpdateReceiver(0)
        downloadReceiver = receiver
        // The export flag is needed because DownloadManager's completion broadcast comes from
        // outside the app's process.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE
            ),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    fun unregisterDownloadReceiver(context: Context) {
        downloadReceiver?.let {
            runCatching { context.unregisterReceiver(it) }
        }
        downloadReceiver = null
        // The id is cleared along with the receiver, while pendingApk and the id in SharedPrefs
        // are left as they are.
        pendingDownloadId = -1L
    }

    /* ---------------- 工具 ---------------- */

    fun queryDownloadStatus(context: Context, downloadId: Long): JobStatus {
        // -1 is the "no job" sentinel stored by clearing code, so DownloadManager is not queried
        // for it.
        if (downloadId == -1L) return JobStatus.Unknown
        val manager = context.getSystemService("download") as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor: Cursor? = manager.query(query)
        cursor?.use {
            if (cursor.moveToFirst()) {
                // Pending, running and paused all count as Running, because each may still
                // complete and send the completion broadcast.
                val status = it.getInt(it.getColumnIndex("status"))
                return when (status) {
                    DownloadManager.STATUS_RUNNING,
                    DownloadManager.STATUS_PENDING,
                    DownloadManager.STATUS_PAUSED -> JobStatus.Running

                    DownloadManager.STATUS_SUCCESSFUL -> JobStatus.Success
                    DownloadManager.STATUS_FAILED -> JobStatus.Failed
                    else -> JobStatus.Unknown
                }
            }
        }
        // A null cursor or an empty result, meaning the job was removed, also gives Unknown.
        return JobStatus.Unknown
    }

    @JvmStatic
    fun getApkFile(context: Context, versionCode: Int): File? {
        val dir = context.getExternalFilesDir("Download") ?: return null
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The version code is part of the name, e.g. "hikely-120.apk", which is the pattern
        // parseVersionCode and cleanupOldDownloads rely on.
        return File(dir, "hikely-$versionCode.apk")
    }

    /* ---------------- pending 状态 ---------------- */

    fun clearPendingUpdate() {
        // The retry runnable is cancelled together with the stored keys, so no retry fires for an
        // update that is no longer pending.
        cancelRetryTask()
        SharedPrefs.remove("Upgrade-PendingVersionCode")
        SharedPrefs.remove("Upgrade-PendingApkUrl")
        SharedPrefs.remove("Upgrade-PendingDownloadId")
        SharedPrefs.remove("Upgrade-InstallPermissionRequestedVersion")
        SharedPrefs.remove("Upgrade-InstallIntentLaunchedVersion")
    }

    fun loadPendingUpdate(): PendingUpdate? {
        val versionCode = SharedPrefs.getInt("Upgrade-PendingVersionCode", 0)
        // A missing URL is read as an empty string and treated the same as no pending update.
        val apkUrl = SharedPrefs.prefs.getString("Upgrade-PendingApkUrl", "").orEmpty()
        return if (versionCode > 0 && apkUrl.isNotBlank()) PendingUpdate(
            versionCode, apkUrl, SharedPrefs.getLong("Upgrade-PendingDownloadId", -1L)
        ) else null
    }

    /* ---------------- apk 校验 ---------------- */

    @JvmStatic
    fun isApkValid(context: Context, file: File, expectedVersionCode: Int): Boolean {
        // Missing or empty files fail before the package parser is called; a file that cannot be
        // parsed as a package also returns false.
        if (!file.exists() || file.length() <= 0L) return false
        val archiveInfo: PackageInfo = context.packageManager.getPackageArchiveInfo(
            file.absolutePath, 0
        ) ?: return false
        val archiveVersion =
            if (Build.VERSION.SDK_INT >= 28) archiveInfo.longVersionCode.toInt() else archiveInfo.versionCode
        // A file counts as valid when it parses and its version code equals the expected one. A
        // mismatch, such as 119 for an expected 120, fails.
        return archiveVersion == expectedVersionCode
    }

    /* ---------------- 清理 ---------------- */

    fun cleanupOldDownloads(context: Context) {
        val dir = context.getExternalFilesDir("Download") ?: return
        val files = dir.listFiles() ?: return
        // Only names matching parseVersionCode are considered, so other files in the folder are
        // never deleted.
        files.forEach { file ->
            val version = parseVersionCode(file.name) ?: return@forEach
            val currentVersion = try {
                val packageInfo = e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0)
                if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
            } catch (e: Exception) {
                0
            }
            // Both finished and partial files at or below the installed version go. If the
            // installed version cannot be read it counts as 0, so only version-0 files match.
            if (version <= currentVersion) {
                file.delete()
            }
        }
        val pendingVersion = SharedPrefs.getInt("Upgrade-PendingVersionCode", 0)
        val currentVersion = try {
            val packageInfo = e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
        } catch (e: Exception) {
            0
        }
        // When nothing is pending, the stored version reads as 0, so the pending keys are cleared
        // on every call.
        if (pendingVersion <= currentVersion) {
            clearPendingUpdate()
        }
    }

    // 从文件名 hikely-<版本号>.apk[.download] 中解析版本号
    fun parseVersionCode(fileName: String): Int? {
        // For example, "hikely-120.apk" and "hikely-120.apk.download" both give 120.
        // "hikely-1x.apk" gives null, and digits too large for an Int give null through
        // toIntOrNull.
        val match = """^hikely-(\d+)\.apk(?:\.download)?$""".toRegex().matchEntire(fileName) ?: return null
        return match.groupValues.getOrNull(1)?.toIntOrNull()
    }

    /**
     * Removing the callback before nulling the field lets the next downloadApk or Running branch
     * schedule a fresh RetryTask.
     */
    fun cancelRetryTask() {
        retryTask?.let { mainHandler.removeCallbacks(it) }
        retryTask = null
    }

    fun logWarn(msg: String) = AppLogger.w(TAG, msg)

    /** Installs [file] when it already holds a valid APK of [versionCode]; false when it does not. */
    fun tryInstall(context: Context, file: File, versionCode: Int): Boolean {
        // The file is validated here and again inside installOrRequestPermission. True only means
        // a valid file was found, not that the installer actually opened.
        if (!isApkValid(context, file, versionCode)) return false
        installOrRequestPermission(context, file, versionCode)
        return true
    }
}
