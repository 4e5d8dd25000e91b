/*
 * Drives the navigate screen's live-share sheet end to end against a local test server. A
 * signed-in user starts recording from the Map tab, opens the sheet from the header and starts
 * sharing. Simulated GPS fixes then grow the recording, and the test compares the server's
 * livetracks row with the recorder's coordinates and ActivityTracker's sequence counters.
 * Process-wide tracker, recording and location state is reset in setUp before any activity is
 * built, and network waits go through TestBackend.await so replies from other threads reach the
 * main looper.
 */
package app.trail2

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import app.boundary.ActivityTracker
import app.boundary.TrackingController
import app.gpx.MyLocationFragment
import app.location2.LocationHelper
import app.navigate.NavigateActivityTest
import backend.TestBackend
import backend.TestBackend.Companion.await
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.time.Duration

/** Sharing the hike being recorded as a live track, from the navigate screen's live-share sheet. */
@RunWith(RobolectricTestRunner::class)
class LiveTrackSheetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend

    @Before
    fun setUp() {
        backend = TestBackend(dir.newFolder())
        // The tracker, the share and the location helper are process-wide; each test starts from a new app
        LocationHelper.locationManager = null
        NavigateActivityTest.clearRecording()
        ActivityTracker.stopLiveTrack()
        // Fine and coarse location are granted and GPS is enabled before any screen starts, so the
        // recording begun later has a permission and an enabled provider to take fixes from.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() = backend.shutdown()

    /**
     * idle runs only what is already due on the main looper; pass also moves the looper's clock
     * forward by ms, which fires delayed tasks such as the recording countdown.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A fix [metres] north of 46°N 8°E, every 2 s. */
    private fun walk(metres: Double) {
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Dividing by 111195 turns metres into degrees of latitude, so walk(100.0) lands about
            // 0.0009° north; altitude climbs 1 m for every 10 m walked.
            latitude = 46.0 + metres / 111_195.0; longitude = 8.0; altitude = 900.0 + metres / 10; accuracy = 5f; speed = 1.5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        pass(2000)
    }

    /** Signed in, the Map tab's record button opens the navigate screen, which records after its countdown. */
    private fun startRecording(): NavigateActivity {
        backend.signIn(JSONObject().put("Name", "Walker"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.setNavigationSel(1)
        idle()
        (main.getTabFragment(1) as MyLocationFragment).binding!!.spacer.performClick()
        idle()
        // The record button only requests the navigate screen; it is built here from the very
        // intent MainActivity started.
        val nav = Robolectric.buildActivity(NavigateActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // 3.5 s of looper time covers the countdown, after which the tracking flow must be on.
        pass(3500)
        assertTrue(TrackingController.trackingFlow.value)
        return nav
    }

    private fun openSheet(nav: NavigateActivity): LiveTrackSheet {
        nav.binding.header.loginIcon.performClick()
        idle()
        // The sheet is found by its fragment tag; a different tag would make this cast fail on
        // null.
        return nav.supportFragmentManager.findFragmentByTag("NavigateLiveTrackSheet") as LiveTrackSheet
    }

    private fun stored() = backend.server.table("livetracks").single()

    /**
     * Each stored segment is an array whose element at index 2 is its point list, so the sum is
     * every point the server holds: batches of 3 and 4 points give 7.
     */
    private fun storedPoints() = stored().getJSONArray("Segments").let { s -> (0 until s.length()).sumOf { s.getJSONArray(it).getJSONArray(2).length() } }

    private fun text(sheet: LiveTrackSheet, id: Int) = sheet.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun shareTheLiveTrackWhileRecordingCopyShareAndStopIt() {
        val nav = startRecording()
        val sheet = openSheet(nav)
        assertEquals(app.getString(R.string.btn_start_live_tracking), text(sheet, R.id.live_primary))
        sheet.requireView().findViewById<View>(R.id.live_primary).performClick()
        // Starting a share is a network round trip, so the test polls until the tracker reports an
        // active session before it reads the link.
        await { ActivityTracker.state.value.isActive }
        idle()
        val link = ActivityTracker.state.value.shareUrl!!
        assertEquals(link, text(sheet, R.id.live_link))
        assertEquals(app.getString(R.string.btn_stop_live_tracking), text(sheet, R.id.live_primary))
        assertEquals("Walker", stored().getString("Title"))

        // The recorded points go up as they come, each batch numbered after the last
        for (i in 0 until 24) {
            walk(i * 5.0)
            // Each fix may start an upload; waiting until none is in flight keeps the next fix
            // from overlapping it, so the counts checked below are final.
            await { !ActivityTracker.requestPending }
        }
        val recorded = TrackingController.trailRecord.coordinates
        // Only a lower bound is asserted on how many of the 24 fixes the recorder kept.
        assertTrue(recorded.size >= 6)
        assertEquals(recorded.size, storedPoints())
        // The tracker's next segment number must equal the server's NS value, so both sides agree
        // on how the next batch is numbered.
        assertEquals(stored().getInt("NS"), ActivityTracker.nextSegmentSeq)
        // Points are numbered from 1, so with 10 recorded points the next one to send is 11.
        assertEquals(recorded.size + 1, ActivityTracker.nextPointSeq)
        // The last point of the last stored segment holds its latitude at index 0 and must match
        // the recorder's last coordinate.
        assertEquals(recorded.last().latitude, stored().getJSONArray("Segments").let { it.getJSONArray(it.length() - 1) }
            .getJSONArray(2).let { it.getJSONArray(it.length() - 1) }.getDouble(0), 1e-9)

        // Copy and share the link
        sheet.requireView().findViewById<View>(R.id.live_copy).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link, clip.getItemAt(0).text.toString())
        sheet.requireView().findViewById<View>(R.id.live_share).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n$link"))

        // Stopped: the backend ends the session, the sheet offers to start again
        sheet.requireView().findViewById<View>(R.id.live_primary).performClick()
        // Stopping is confirmed on the server's row, not only in local state, before the sheet is
        // checked.
        await { stored().getString("Status") == "stopped" }
        idle()
        assertEquals(app.getString(R.string.btn_start_live_tracking), text(sheet, R.id.live_primary))
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.live_link_card).visibility)
    }

    @Test
    fun aShareTheBackendNoLongerKnowsShowsItsLinkExpired() {
        val nav = startRecording()
        val sheet = openSheet(nav)
        sheet.requireView().findViewById<View>(R.id.live_primary).performClick()
        await { ActivityTracker.state.value.isActive }
        // The share is deleted on the web
        backend.server.table("livetracks").clear()
        // Nine more fixes give the tracker uploads to attempt against the missing row; the test
        // then waits until it gives the session up.
        for (i in 0 until 9) walk(i * 5.0)
        await { !ActivityTracker.state.value.isActive }
        idle()
        // The deleted-row message is shown in a visible error view, and the primary button offers
        // a fresh start.
        assertEquals(app.getString(R.string.msg_row_deleted), text(sheet, R.id.live_error))
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.live_error).visibility)
        assertEquals(app.getString(R.string.btn_start_live_tracking), text(sheet, R.id.live_primary))
    }
}
