package app.feedback

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.binding.SettingsBinding
import app.boundary.RemoteConfig
import app.gpx.TrailFragment
import app.kvstore.KvStoreHelper
import app.location2.DirHelper
import app.location2.SharedPrefs
import app.trail2.WebPageFragment
import backend.TestBackend
import backend.addFeedback
import com.bumptech.glide.d_2
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The settings page as the Mine tab's "more" button opens it, and the pages it opens. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * The Robolectric application, used here for strings, system services and the queue of started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend
    /**
     * Set only by openSettings, so a test must call that before touching activity.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // the prefs stay in memory from test to test; each test is a new install
        SharedPrefs.prefs.edit().clear().commit()
        backend = TestBackend(dir.root)
    }

    @After
    fun stop() = backend.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The one fragment of type T in the activity's manager. It fails if there are none or several.
     */
    private inline fun <reified T> page(): T = activity.supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun openSettings(): SettingsBinding {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setNavigationSel(3)
        idle()
        (activity.getTabFragment(3) as TrailFragment).binding!!.moreButton.performClick()
        idle()
        return page<SettingsFragment>().binding as SettingsBinding
    }

    /**
     * Collects the text of every TextView depth-first, in child order. Buttons count because they
     * are TextViews. Other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun cleanCacheDeletesTheHttpAndLapCachesAndTheCachedFiles() {
        val store = KvStoreHelper.getInstance()
        store.putString("Http-Rst-V1", "hot-0", "{\"RetCode\":200}")
        store.putString("Http-Sign-V1", "hot-0", "abc")
        store.putString("TRACK_LAP_INFO", "t1", "[]")
        // An entry of a different kind, which the cleanup is expected to keep.
        store.putString("OverlayItems", "t1", "{}")
        // A cached track zip under category 3's Track folder, and a track JSON in category 4.
        val cached = File(DirHelper.getCategoryDir(3), "Track/t1.zip").apply { parentFile!!.mkdirs(); writeText("zip") }
        val track = File(DirHelper.getCategoryDir(4), "t1.json").apply { writeText("{}") }

        openSettings().cleanCache.performClick()
        idle()
        assertFalse(store.entryExists("Http-Rst-V1", "hot-0"))
        assertFalse(store.entryExists("Http-Sign-V1", "hot-0"))
        assertFalse(store.entryExists("TRACK_LAP_INFO", "t1"))
        // Only the HTTP results and signatures, the lap info and both files go. OverlayItems
        // stays.
        assertTrue(store.entryExists("OverlayItems", "t1"))
        assertFalse(cached.exists())
        assertFalse(track.exists())
        assertEquals(app.getString(R.string.cache_clear_done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareRateAndPermissionRowsOpenTheChooserTheStoreAndThePermissionsPage() {
        val settings = openSettings()
        settings.extraItemSecond.performClick()
        // Each nextStartedActivity call takes the next queued intent, so the checks follow the
        // order of the clicks.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Hike with me: https://play.google.com/store/apps/details?id=com.velvefen.hikely",
            share.getStringExtra(Intent.EXTRA_TEXT))

        settings.extraItemFirst.performClick()
        assertEquals("market://details?id=com.velvefen.hikely", shadowOf(app).nextStartedActivity.dataString)

        // Only fine location is granted, so the permissions page shows it allowed and
        // install-packages not allowed.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        settings.permission.performClick()
        idle()
        val shown = texts(page<PermissionResultListener>().requireView())
        // The collected texts are the failure message, so a mismatch shows everything the page
        // listed.
        assertTrue(shown.toString(), "ACCESS_FINE_LOCATION: allowed" in shown)
        assertTrue(shown.toString(), "REQUEST_INSTALL_PACKAGES: not allowed" in shown)
    }

    @Test
    fun voiceSettingsKeepTheAlertsInThePrefsThatTheNavigationReads() {
        openSettings().voiceBroadcast.performClick()
        idle()
        val voice = page<VoiceSettingsFragment>().binding!!
        // the defaults: both alerts on, 20 m off the route, 2 minutes of silence
        assertTrue(voice.broadcastSwitch.isChecked)
        assertTrue(voice.deviationSwitch.isChecked)
        assertEquals("20m", voice.thresholdSpinner.selectedItem)
        assertEquals("2min", voice.silenceSpinner.selectedItem)

        // Turns kilometre announcements off. Then spinner index 5 gives 200 m and index 4 gives 30
        // min.
        voice.broadcastSwitch.performClick()
        voice.thresholdSpinner.setSelection(5)
        voice.silenceSpinner.setSelection(4)
        idle()
        // The fallbacks equal the page's defaults, so these values only match if the page really
        // wrote them.
        assertFalse(SharedPrefs.getBoolean("VoiceBroadcastKiloEnable", true))
        assertEquals(200, SharedPrefs.getInt("VoiceDeviationThreshold", 20))
        assertEquals(30, SharedPrefs.getInt("VoiceDeviationSilence", 2))

        voice.deviationSwitch.performClick()
        assertFalse(SharedPrefs.getBoolean("VoiceDeviationEnable", true))
        // With deviation alerts off, their threshold and silence settings are hidden.
        assertEquals(View.GONE, voice.deviationContainer.visibility)
    }

    @Test
    fun aboutAndAgreementPagesLoadFromTheWebHostWithTheirProgressBar() {
        File("stubs/backend/data/pages").copyRecursively(File(dir.root, "pages"))
        // the app's own config fetch, from the stand-in, names the web pages' host
        RemoteConfig.getInstance().load()
        TestBackend.await { !RemoteConfig.getInstance().loading }
        val settings = openSettings()
        val http = OkHttpClient()

        // Each pass ends with a back press, so Settings is on top again for the next row.
        for ((row, title, heading) in listOf(
            Triple(settings.aboutUs, R.string.about_us, "About Hikely"),
            Triple(settings.terms, R.string.user_agreement, "User agreement"),
        )) {
            row.performClick()
            idle()
            val web = page<WebPageFragment>()
            assertEquals(app.getString(title), web.requireView().findViewById<TextView>(R.id.page_title).text.toString())
            val webView: WebView = web.binding!!.webView
            val url = shadowOf(webView).lastLoadedUrl
            assertTrue(url, url.startsWith(backend.server.url("/")))
            // the page that the web view loads is there, and its progress bar goes once it is
            val body = http.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
            assertTrue(body, heading in body)
            // the web view's engine (not run here) reports the load to the page's clients
            val engine = shadowOf(webView)
            // The web view's clients are called by hand: start plus 60 % shows the loading layout
            // with progress 60, and finish hides it.
            engine.webViewClient.onPageStarted(webView, url, null)
            engine.webChromeClient.onProgressChanged(webView, 60)
            assertEquals(View.VISIBLE, web.binding!!.contentBinding.loadingLayout.visibility)
            assertEquals(60, web.binding!!.contentBinding.progressBar.progress)
            engine.webViewClient.onPageFinished(webView, url)
            assertEquals(View.GONE, web.binding!!.contentBinding.loadingLayout.visibility)
            activity.onBackPressedDispatcher.onBackPressed()
            idle()
        }
    }

    @Test
    fun feedbackShowsTheThreadAndSendsAMessageWithTheDeviceFields() {
        val did = d_2.u()
        val server = backend.server
        // Two messages carry this device's Did and one carries another. Sender 1 is drawn on the
        // self side and Sender 0 on the other side.
        server.addFeedback(JSONObject().put("Did", did).put("AppId", 101).put("Message", "Can I download maps?").put("Sender", 1))
        server.addFeedback(JSONObject().put("Did", did).put("AppId", 101).put("Message", "Yes, in the trail's page").put("Sender", 0))
        server.addFeedback(JSONObject().put("Did", "another").put("AppId", 101).put("Message", "Not mine").put("Sender", 1))

        openSettings()
        activity.findViewById<View>(R.id.settings_feedback).performClick()
        idle()
        val feedback = page<FeedbackFragment>()
        // Only this device's two messages arrive. Idling afterwards lets the list lay out its
        // rows.
        TestBackend.await { feedback.feedbackAdapter.items.let { (it as List<*>).size == 2 } }
        idle()
        // the device's own message on one side, the developers' answer on the other
        val rows = feedback.binding!!.rvMessages.let { list -> List(list.childCount) { list.getChildAt(it) } }
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.selfBubble).visibility)
        assertEquals("Can I download maps?", rows[0].findViewById<TextView>(R.id.selfContent).text.toString())
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.otherBubble).visibility)
        assertEquals("Yes, in the trail's page", rows[1].findViewById<TextView>(R.id.otherContent).text.toString())

        // Surrounding spaces are trimmed before sending, as the stored Message shows.
        feedback.binding!!.etMessage.setText("  The voice alerts work well  ")
        assertTrue(feedback.binding!!.sendButton.isEnabled)
        feedback.binding!!.sendButton.performClick()
        TestBackend.await { (feedback.feedbackAdapter.items as List<*>).size == 3 }
        // The last row the server stored is the message just sent.
        val sent = server.table("feedback").last()
        assertEquals("The voice alerts work well", sent.getString("Message"))
        assertEquals(did, sent.getString("Did"))
        assertEquals("1.0", sent.getString("SVer"))
        assertEquals(1, sent.getInt("Ver"))
        assertEquals("Official", sent.getString("Channel"))
        assertTrue(sent.has("Brand") && sent.has("Device") && sent.has("OSVer") && sent.has("TimeZone"))
        // The id the server gave the sent message is kept in the prefs under lastIdKey.
        assertEquals(sent.getLong("Id"), SharedPrefs.getLong(FeedbackViewModel.lastIdKey(), -1L))
        val last = (feedback.feedbackAdapter.items as List<*>).last() as FeedbackMessage
        assertEquals("The voice alerts work well", last.content)
        assertTrue(last.isFromUser)
        // The input is cleared once the send succeeds.
        assertEquals("", feedback.binding!!.etMessage.text.toString())
    }

    @Test
    fun aBlankFeedbackMessageIsNotSent() {
        openSettings()
        activity.findViewById<View>(R.id.settings_feedback).performClick()
        idle()
        val feedback = page<FeedbackFragment>()
        // Waits for the first load to finish, so the empty-thread view has settled before the send
        // is tried.
        TestBackend.await { feedback.viewModel.loading.value == false }
        // Whitespace only: the button is disabled, and a click anyway only shows the length
        // warning and sends nothing.
        feedback.binding!!.etMessage.setText("   ")
        assertFalse(feedback.binding!!.sendButton.isEnabled)
        feedback.binding!!.sendButton.performClick()
        idle()
        assertEquals(app.getString(R.string.content_length_warning), ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.viewModel.sending.value!!)
        assertTrue(backend.server.table("feedback").isEmpty())
        assertEquals(View.VISIBLE, feedback.binding!!.tvEmpty.visibility)
    }

    @Test
    fun aFailedSendShowsTheErrorAndLetsTheUserSendAgain() {
        openSettings()
        activity.findViewById<View>(R.id.settings_feedback).performClick()
        idle()
        val feedback = page<FeedbackFragment>()
        TestBackend.await { feedback.viewModel.loading.value == false }
        // Stopped after the first load, so only the send fails.
        backend.shutdown()
        feedback.binding!!.etMessage.setText("Is there a dark map style?")
        feedback.binding!!.sendButton.performClick()
        TestBackend.await { feedback.viewModel.sending.value == false }
        idle()
        // After the failure the send button is back, the progress bar is gone and no message was
        // added.
        assertEquals(View.VISIBLE, feedback.binding!!.sendButton.visibility)
        assertEquals(View.GONE, feedback.binding!!.progressBar.visibility)
        assertTrue((feedback.feedbackAdapter.items as List<*>).isEmpty())

        // Offline, the typed message stays for a retry
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Empty capabilities and a lost callback make the app see no network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        feedback.binding!!.etMessage.setText("Is there a dark map style?")
        feedback.binding!!.sendButton.performClick()
        idle()
        // Offline, the text is kept instead of cleared.
        assertEquals("Is there a dark map style?", feedback.binding!!.etMessage.text.toString())
    }
}
