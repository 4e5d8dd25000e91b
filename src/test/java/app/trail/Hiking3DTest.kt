/*
 * Drives the 3D fly-over page end to end under Robolectric. A trail served by TestBackend is
 * opened from the Home tab's Nearby list, and the detail page's ratingView leads on to
 * Hiking3DFragment. Playback is checked against the map camera, and screen recording against the
 * media provider and the started service. MediaStoreStandIn is registered as the media store's
 * provider so the video row and file can be read back, and captureConsent builds the result that
 * the capture request waits for. Each test stores its backend in the backend field so that stop
 * can shut it down even after a failed assertion.
 */
package app.trail

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import app.trail.TrailDetailFragmentTest.Companion.nearbyList
import backend.TestBackend
import com.velvefen.data.service.ScreenRecordService
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.MainActivityTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Hiking3DTest {
    @get:Rule val dir = TemporaryFolder()
    /**
     * Nullable because each test creates its own backend; stop skips the shutdown when a test
     * failed before creating one.
     */
    private var backend: TestBackend? = null

    @After
    fun stop() {
        backend?.shutdown()
    }

    /**
     * Runs every task already queued on the main looper without moving its clock, so the work that
     * a click posts is done before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The device's media store, as far as a recording uses it: a new video is a file in the shared folder it names. */
    class MediaStoreStandIn : ContentProvider() {
        // Rows keyed from 1 in insertion order; delete never removes one, so the keys always run
        // 1..size.
        val rows = LinkedHashMap<Long, ContentValues>()
        override fun onCreate() = true
        // The new row is keyed size + 1 and the returned URI carries rows.size after the put,
        // which is the same number: the first insert is id 1, the second id 2. The values are
        // copied into a new ContentValues, so later changes by the caller don't reach the row.
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows[rows.size + 1L] = ContentValues(values)
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        // Turns a row into a File: the public folder named by its RELATIVE_PATH, plus its
        // DISPLAY_NAME. getValue throws for an id that no insert returned.
        fun file(uri: Uri) = rows.getValue(ContentUris.parseId(uri)).let {
            File(Environment.getExternalStoragePublicDirectory(it.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), it.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        }
        // Creates the parent folders first so that opening for writing can create the file; the
        // mode string is parsed into ParcelFileDescriptor flags.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri).apply { parentFile!!.mkdirs() }, ParcelFileDescriptor.parseMode(mode))
        // Merges the new values into the existing row and reports one row changed; the test sees
        // IS_PENDING go from 1 to 0 through this.
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
            rows.getValue(ContentUris.parseId(uri)).putAll(values)
            return 1
        }
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    /** The system's consent to a screen capture: the result carries the projection's token. */
    private fun captureConsent(): Intent {
        // The same binder is returned from the proxy's asBinder and put into the result.
        // attachInterface ties the two together, so a local interface lookup on the binder yields
        // the proxy.
        val binder = Binder()
        // The proxy answers every call without a real projection: true for boolean methods, 0 for
        // int methods, the binder for asBinder, and null for everything else.
        val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            when (method.returnType) {
                Boolean::class.javaPrimitiveType -> true
                Int::class.javaPrimitiveType -> 0
                else -> if (method.name == "asBinder") binder else null
            }
        } as IMediaProjection
        binder.attachInterface(projection, IMediaProjection::class.java.name)
        return Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) })
    }

    @Test
    fun detailPageFliesOverTheTrackAndRecordsTheScreenToMovies() {
        val backend = TestBackend(dir.root).also { this.backend = it }
        // a trail running east with its points, 11 points 0.001° apart
        val points = JSONArray((0..10).map { JSONArray().put(300_000_000L).put(1_200_000_000L + it * 10_000L).put(10_000L + it * 100L).put(0) })
        backend.server.addTrail(JSONObject().put("Id", "e1").put("Title", "East ridge").put("Start", "2024-03-01 08:00:00")
            .put("StartGps", JSONArray().put(120.0).put(30.0)).put("Coordinates", points))
        // Registers the provider under MediaStore.AUTHORITY so that the app's media-store calls
        // reach it, and keeps the instance so rows and files can be read back.
        val store = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = nearbyList(activity)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // single() fails when no detail page, or more than one, was added.
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
        detail.binding!!.ratingView.performClick()
        idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<Hiking3DFragment>().single()
        val map = page.mapboxMap!!
        assertEquals("mapbox://styles/mapbox/satellite-streets-v12", map.style!!.styleURI)
        assertTrue(map.style!!.styleSourceExists("trail-source-3d"))

        // playing: half a minute is half the route at speed 1; the camera follows, facing east
        page.binding!!.icon.performClick()
        // Advances the main looper's clock by 30 s so that the timed playback steps run. With 11
        // points the middle of the route is point 5, at longitude 120.005; the 0.0003 tolerance is
        // under a third of the 0.001 spacing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val camera = map.cameraState
        assertEquals(120.005, camera.center.longitude(), 0.0003)
        assertEquals(30.0, camera.center.latitude(), 1e-6)
        // A bearing of 90 is due east, the direction from each point to the next on this track.
        assertEquals(90.0, camera.bearing, 0.5)
        assertEquals(page.stepSize, camera.pitch, 0.0)

        // a tap on the record mark asks for the capture; recording runs the service with its notification and writes to Movies
        MainActivityTest.tapOver(page.binding!!.recordButton)
        // The capture request shows up as the activity started for a result; its component must
        // match the one in the system's own capture intent.
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals((page.requireContext().getSystemService(MediaProjectionManager::class.java)).createScreenCaptureIntent().component, consent.intent.component)
        // Answering RESULT_OK with the proxy projection is what switches the page to recording and
        // starts the service.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, captureConsent())
        idle()
        assertTrue(page.recording)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(ScreenRecordService::class.java.name, started.component!!.className)
        // Robolectric only records a started service. Building it from the captured intent and
        // running onCreate and onStartCommand lets the test check its foreground notification.
        val service = Robolectric.buildService(ScreenRecordService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(11390, shadowOf(service).lastForegroundNotificationId)
        assertEquals("screen_record_channel", shadowOf(service).lastForegroundNotification.channelId)
        // pendingUri is the row the page inserted. Its file must already exist under Movies, and
        // the row stays pending (IS_PENDING 1) while the video is being written.
        val video = store.file(page.pendingUri!!)
        assertTrue(video.name.startsWith("Hikely_3D_") && video.name.endsWith(".mp4"))
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), video.parentFile)
        assertTrue(video.isFile)
        assertEquals(1, store.rows.values.single().getAsInteger(MediaStore.MediaColumns.IS_PENDING))

        // stopping ends the recording: the video is published and the service stopped
        page.binding!!.recordButton.performClick()
        // Stopping publishes the video by updating the same row to IS_PENDING 0, and it stops the
        // service, which nextStoppedService pops.
        idle()
        assertEquals(false, page.recording)
        assertEquals(0, store.rows.values.single().getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        assertEquals(ScreenRecordService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
    }

    @Test
    fun aListRowsMapCardOpensTheFlyOverOnTopOfTheList() {
        val backend = TestBackend(dir.root).also { this.backend = it }
        val points = JSONArray((0..10).map { JSONArray().put(300_000_000L).put(1_200_000_000L + it * 10_000L).put(10_000L).put(0) })
        backend.server.addTrail(JSONObject().put("Id", "e1").put("Title", "East ridge").put("Cover", "res/cover/e1.jpg")
            .put("StartGps", JSONArray().put(120.0).put(30.0)).put("Coordinates", points))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = nearbyList(activity)
        (list.findViewHolderForAdapterPosition(0) as app.map.search.CardViewHolder).binding.mapCard.performClick()
        idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<Hiking3DFragment>().single()
        assertTrue(page.isVisible)
        assertEquals("East ridge", page.route!!.title)
        assertTrue(page.mapboxMap!!.style!!.styleSourceExists("trail-source-3d"))
    }
}
