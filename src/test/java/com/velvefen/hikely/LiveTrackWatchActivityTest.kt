/*
 * Runs both ends of a live track in one process. ActivityTracker acts as the sharing device, fed
 * points through onTrackPoint and uploading each one to the test server, while
 * LiveTrackWatchActivity is opened from the share link the way a tapped link would open it. The
 * first test checks the initial fetch and the points pushed over the socket. The second turns the
 * socket off in the server config, so the screen polls instead, and an unknown session must end
 * offline. The share is stopped both before and after each test.
 */
package com.velvefen.hikely

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.boundary.ActivityTracker
import app.model.GeoPoint
import app.navigate.TrackingState
import backend.TestBackend
import backend.TestBackend.Companion.await
import backend.liveViewers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Watching a live track that another device shares (its ActivityTracker uploads to the backend stand-in). */
@RunWith(RobolectricTestRunner::class)
class LiveTrackWatchActivityTest {
    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = TestBackend(dir.root)
        ActivityTracker.stopLiveTrack()
    }

    @After
    fun stop() {
        ActivityTracker.stopLiveTrack()
        backend.shutdown()
    }

    /** The walker's device records one more point; its share uploads it as the next segment. */
    private fun walk(lat: Double, distance: Double, ascent: Double, seconds: Double) {
        // Counting uploads before and after makes each walk wait for exactly one more upload, so
        // the point is on the server before the test goes on.
        val sent = ActivityTracker.state.value.totalUploadedCount
        // Elevation is 1200 m plus the ascent, and the timestamp moves by the given seconds from a
        // fixed base, so walk(46.51, 1112.0, 35.0, 1200.0) makes a point at 1235 m.
        ActivityTracker.onTrackPoint(GeoPoint(lat, 7.9, 1200.0 + ascent, 1_700_000_000_000L + seconds.toLong() * 1000), distance, ascent, seconds)
        await { ActivityTracker.state.value.totalUploadedCount == sent + 1 }
    }

    private fun share(): String {
        ActivityTracker.startLiveTrack("Ridge walk")
        await { ActivityTracker.state.value.isActive }
        // Two points are uploaded before the link is returned, so a watcher opening it finds a 556
        // m track.
        walk(46.5, 0.0, 0.0, 0.0)
        walk(46.505, 556.0, 20.0, 600.0)
        return ActivityTracker.state.value.shareUrl!!
    }

    /** [link] tapped in a message: the system resolves it to the app's watch screen, which starts with it. */
    private fun open(link: String): ActivityController<LiveTrackWatchActivity> {
        val tap = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // Through the app's browsable intent filter, the link must resolve to exactly one
        // activity, the watch screen.
        val target = app.packageManager.queryIntentActivities(tap, 0).single().activityInfo
        assertEquals(LiveTrackWatchActivity::class.java.name, target.name)
        return Robolectric.buildActivity(LiveTrackWatchActivity::class.java, tap.setClassName(target.packageName, target.name)).setup()
    }

    private fun text(activity: LiveTrackWatchActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun sharedLinkShowsTheTrackAndNewPointsArriveOverTheWebSocket() {
        val link = share()
        val sessionId = ActivityTracker.state.value.sessionId!!
        val controller = open(link)
        val watch = controller.get()
        assertEquals(sessionId, watch.sessionId)
        // Being active is not enough; the server must also count this screen as its one socket
        // viewer before new points are sent.
        await { watch.state == TrackingState.ACTIVE && backend.server.liveViewers(sessionId) == 1 }
        assertEquals(2, watch.trackPoints.size)
        assertEquals(46.505, watch.trackPoints[1].lat, 1e-9)
        // 556 m shows as "556m", while 1112 m below shows as "1.11km".
        assertEquals("556m", text(watch, R.id.text_trip_distance))
        assertEquals("Ridge walk's live hike", text(watch, R.id.text_status))
        // While a socket is open, no poll job runs.
        assertNull(watch.pollJob)

        walk(46.51, 1112.0, 35.0, 1200.0)
        // Pushed over the socket: the point, the stats and the viewer count (this watcher)
        await { watch.trackPoints.size == 3 }
        assertEquals(46.51, watch.trackPoints[2].lat, 1e-9)
        assertEquals(1235.0, watch.trackPoints[2].ele, 1e-9)
        assertEquals("1.11km", text(watch, R.id.text_trip_distance))
        assertEquals("35m", text(watch, R.id.text_trip_elevation))
        assertEquals("1", text(watch, R.id.text_viewer_count))
        assertEquals(View.VISIBLE, watch.findViewById<View>(R.id.layout_viewer_count).visibility)
        // The sharer learns the viewer count too, through the tracker's state.
        assertEquals(1, ActivityTracker.state.value.viewerCount)

        ActivityTracker.stopLiveTrack()
        await { watch.state == TrackingState.STOPPED }
        assertEquals(app.getString(R.string.lt_watch_ended), text(watch, R.id.text_state))
        controller.destroy()
    }

    @Test
    fun withoutAStreamTheScreenPollsEveryFiveSecondsAndAnUnknownSessionShowsOffline() {
        // With WebSocket false in the server's LiveTrack config, the screen opens no subscription
        // and polls.
        backend.server.config.put("LiveTrack", JSONObject().put("WebSocket", false))
        val link = share()
        val controller = open(link)
        val watch = controller.get()
        await { watch.state == TrackingState.ACTIVE }
        assertNull(watch.subscription)
        assertNotNull(watch.pollJob)
        // The first segment fetch, three seconds in, has nothing new
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // idleFor only advances the looper clock; the fetch it starts still needs await for its
        // reply.
        await { !watch.requestPending }
        assertEquals(2, watch.trackPoints.size)

        walk(46.51, 1112.0, 35.0, 1200.0)
        // Two more seconds of looper time let the next poll run and fetch the third point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        await { watch.trackPoints.size == 3 }
        assertEquals("1.11km", text(watch, R.id.text_trip_distance))
        controller.destroy()

        // Replacing the last path segment keeps the link's form but names a session the server
        // does not have.
        val unknown = open(link.substringBeforeLast('/') + "/no-such-session")
        await { unknown.get().state == TrackingState.ERROR }
        assertEquals(app.getString(R.string.lt_watch_offline), text(unknown.get(), R.id.text_state))
        unknown.destroy()
    }
}
