/*
 * Tests the in-app update flow against a local test server. An APK of a chosen version is packed
 * with the aapt tool into the folder the server serves, and with an Upgrade section naming version
 * 2, MainActivity shows its offer dialog; accepting it enqueues a download. completeDownload then
 * does the download service's work by hand, so the app's completion handling checks the file and
 * either starts the package installer or reports a failure. setUp clears shared prefs and
 * AppUpdateInstaller's static state, so each test starts as a new install.
 */
package app.update

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.binding.SettingsBinding
import app.feedback.SettingsFragment
import app.gpx.TrailFragment
import app.location2.SharedPrefs
import backend.TestBackend
import com.bumptech.glide.f_2
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The in-app update: offered at start when the config names a newer version, downloaded, checked and installed. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend

    @Before
    fun start() {
        // the prefs stay in memory from test to test; each test is a new install
        SharedPrefs.prefs.edit().clear().commit()
        // The server is rooted at dir.root, the folder serveApk writes res/apk into, so a packed
        // APK is reachable at /res/apk/<name>.
        backend = TestBackend(dir.root)
        // Reset together with the retry task, so neither a version nor a pending retry from an
        // earlier test carries over.
        AppUpdateInstaller.activeVersionCode = 0
        AppUpdateInstaller.cancelRetryTask()
    }

    @After
    fun stop() {
        // An empty JSON object replaces the Upgrade section so that it cannot reach the next test.
        f_2.p().update("{}")
        backend.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An APK of this app at [versionCode], as the build's aapt packs one, among the stand-in's files as [name]. */
    private fun serveApk(versionCode: Int, name: String = "hikely-$versionCode.apk"): String {
        val src = File(dir.root, "apk-src").apply { mkdirs() }
        File(src, "AndroidManifest.xml").writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" """ +
            """package="com.velvefen.hikely" android:versionCode="$versionCode" android:versionName="$versionCode.0" />""")
        val apk = File(dir.root, "res/apk/$name").apply { parentFile!!.mkdirs() }
        // Exactly one framework jar must sit in target/framework for aapt to link against;
        // single() fails otherwise.
        val framework = File("target/framework").listFiles()!!.single { it.name.endsWith(".jar") }
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", File(src, "AndroidManifest.xml").path,
            "-I", framework.path, "-F", apk.path).redirectErrorStream(true).start()
        // A failed aapt run fails the test with the tool's merged output as the message.
        check(aapt.waitFor() == 0) { aapt.inputStream.bufferedReader().readText() }
        return backend.server.url("/res/apk/${apk.name}")
    }

    /** What the system's download service does with the app's request: fetches it, stores it, says it is done. */
    private fun completeDownload() {
        val manager = app.getSystemService(DownloadManager::class.java)
        val id = AppUpdateInstaller.pendingDownloadId
        // The request the app enqueued is looked up by the id it saved, which yields both the URL
        // and the destination the app chose.
        val request = shadowOf(shadowOf(manager).getRequest(id))
        File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The status is set before the broadcast, so a query of the download made on receipt sees
        // it finished.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle()
    }

    /** Starts the app with the config's Upgrade section naming version 2 at [apkUrl], and takes the offer. */
    private fun acceptOffer(apkUrl: String) {
        f_2.p().update(JSONObject().put("Upgrade", JSONObject().put("LatestVerCode", 2)
            .put("UpgradeMessage", "Offline maps for every trail").put("UpgradeApkUrl", apkUrl)).toString())
        // Installing packages is allowed before the app starts.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(offer.isShowing)
        assertEquals("Offline maps for every trail", offer.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // The positive button accepts the offer and enqueues the download that completeDownload
        // then finishes.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        completeDownload()
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
        acceptOffer(serveApk(2))
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over as a content URI from the app's file provider under its download
        // path, and read permission is granted to the receiver.
        assertEquals("content://com.velvefen.hikely.fileprovider/download/hikely-2.apk", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aDownloadThatIsNotTheOfferedVersionIsNotInstalled() {
        // the stand-in's file of version 2 holds version 3
        acceptOffer(serveApk(3, "hikely-2.apk"))
        // No install intent is started for a file whose manifest version is not the offered one.
        assertNull(shadowOf(app).nextStartedActivity)
        // The rejected file is deleted rather than left behind.
        assertFalse(AppUpdateInstaller.getApkFile(app, 2)!!.exists())
        assertEquals(app.getString(R.string.update_download_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkForUpdatesOnTheLatestVersionSaysSo() {
        // With LatestVerCode 1 nothing newer is offered, so no dialog opens at start or on the
        // manual check.
        f_2.p().update(JSONObject().put("Upgrade", JSONObject().put("LatestVerCode", 1)).toString())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setNavigationSel(3)
        idle()
        (activity.getTabFragment(3) as TrailFragment).binding!!.moreButton.performClick()
        idle()
        // The more button on tab 3 opens the settings, found here as the only SettingsFragment.
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        (settings.binding as SettingsBinding).checkUpdate.performClick()
        idle()
        assertEquals(app.getString(R.string.no_version_update), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }
}
