/*
 * Robolectric tests that drive trail editing through the app's screens against a TestBackend whose
 * files sit in a temporary folder. Each test first calls start() or openOwnTrail(), so the backend
 * exists before the activity does and @After can shut it down. The tests then check three places:
 * the device's TrailStore, the backend's stored trail JSON, or the toasts and fragment results the
 * screens give. The Gallery provider stands in for MediaStore's images table, and photo() writes
 * the JPEGs whose EXIF the app reads back. The main looper is idled after each tap, and
 * asynchronous work is awaited with TestBackend.await.
 */
package app.trail

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.trail2.ItemPickerSheet
import android.view.MotionEvent
import app.boundary.TrailStore
import app.cronet.ipc.ListUtils
import app.gpx.MyLocationFragment
import app.model.GeoPoint
import app.model.Trail
import backend.TestBackend
import com.bumptech.glide.f_2
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.velvefen.hikely.R
import com.velvefen.hikely.MainActivity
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
import java.io.File
import java.util.Date
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TrailEditTest {
    companion object {
        /** When the trail's walk starts (2023-11-14). */
        const val T0 = 1_700_000_000_000L
    }

    /** The device's gallery: its photos' rows (as MediaStore's images table has them) and their files . */
    class Gallery : ContentProvider() {
        /**
         * Maps a photo's row id to its taken time in milliseconds and its file; LinkedHashMap
         * keeps rows in the order photos were added.
         */
        val photos = LinkedHashMap<Long, Pair<Long, File>>()
        override fun onCreate() = true
        /**
         * A URI ending in a numeric id returns only that row; any other URI returns every row. The
         * projection must be given, since the `!!` throws on null.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val columns = projection!!
            val id = uri.lastPathSegment?.toLongOrNull()
            return MatrixCursor(columns).apply {
                for ((key, photo) in photos) if (id == null || id == key) addRow(columns.map {
                    // date_added is the taken time divided by 1000, following MediaStore's use of
                    // seconds there. The 64 for width and height matches photo()'s 64×64 image,
                    // and any column not named here reads "image/jpeg".
                    when (it) { "_id" -> key; "datetaken" -> photo.first; "date_added" -> photo.first / 1000; "_size" -> photo.second.length()
                        "width", "height" -> 64; else -> "image/jpeg" }
                })
            }
        }
        /**
         * Writes are not supported: insert returns no URI, and update and delete report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri) = "image/jpeg"
    }

    /** A small JPEG file, taken at [time] at ([lat], [lon]) when given. */
    private fun photo(name: String, time: String? = null, lat: Double = 0.0, lon: Double = 0.0): File {
        val file = File(dir.root, name)
        // The JPEG is written with a 64×64 blank image before any EXIF is added, because
        // ExifInterface needs an existing file to edit.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file)
        // EXIF is written only when a time is given, so photo("day-before.jpg") carries no place
        // or time at all.
        if (time != null) ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, time)
            // Degrees are stored as a rational with zero minutes and seconds; for example, 30.252
            // becomes "30252000/1000000,0/1,0/1".
            setAttribute(ExifInterface.TAG_GPS_LATITUDE, "${(lat * 1e6).toLong()}/1000000,0/1,0/1")
            setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N")
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "${(lon * 1e6).toLong()}/1000000,0/1,0/1")
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E")
            // Without saveAttributes the tags stay in memory and never reach the file.
            saveAttributes()
        }
        return file
    }
    /**
     * The folder is both the backend's root and the place photos and uploaded covers land, so
     * tests can check uploads with File(dir.root, path).
     */
    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend
    private lateinit var user: JSONObject

    /**
     * Relies on start() having set backend; a test that skipped it would fail here on the
     * uninitialized lateinit.
     */
    @After
    fun stop() = backend.shutdown()

    /**
     * Runs every task queued on the paused main looper, so clicks and fragment transactions finish
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app started with [user] signed in. */
    private fun start(): MainActivity {
        // The backend and the signed-in user are set up before the activity is built, so the app
        // starts already signed in.
        backend = TestBackend(dir.root)
        user = backend.signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Returns null both when no editor is showing and when more than one is, which lets tests
     * assert that the editor has closed.
     */
    private fun editor(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<TrailEditFragment>().singleOrNull()

    /** Fills the form: [title], a description, both ratings and two tags. */
    private fun fill(editor: TrailEditFragment, title: String) {
        // Tags are tapped Lake, then Forest, and the tests expect this same order in saved and
        // uploaded tag lists.
        val b = editor.binding!!
        b.etTitle.setText(title)
        b.etDescription.setText("Along the water")
        // The sight rating is the one that comes back as difficulty (locally) and as "Difficult"
        // (on the server), as the tests below check.
        b.ratingOverall.rating = 4f
        b.ratingSight.rating = 3f
        b.tagView.tagViews["Lake"]!!.performClick()
        b.tagView.tagViews["Forest"]!!.performClick()
    }

    /**
     * The signed-in user's trail "mine" of 5 points heading north from (30.25, 120.15) on the
     * backend, its detail page opened from the Map tab's card, its track loaded.
     */
    private fun openOwnTrail(): TrailDetailFragment {
        val activity = start()
        // The trail belongs to the signed-in user's Id, which is what lets its detail menu offer
        // the owner's edit items.
        backend.server.addTrail(JSONObject().put("Id", "mine").put("UserId", user.getString("Id")).put("Title", "Lake loop")
            .put("Rating", 5).put("Start", Trail.formatDateTime(Date(T0))).put("End", Trail.formatDateTime(Date(T0 + 240_000L)))
            .put("StartGps", JSONArray().put(120.15).put(30.25)).put("Coordinates", JSONArray().apply {
                // As the doc comment's (30.25, 120.15) shows, the first two values are latitude
                // and longitude times 1e7. Latitude grows by 0.001 degrees per point, with the
                // time last and one minute apart; for example, the third point is 302520000.
                for (i in 0 until 5) put(JSONArray().put(302500000L + i * 10000L).put(1201500000L).put(10000L + i * 1000L).put(T0 + i * 60_000L))
            }))
        return TrailDetailFragmentTest.openCard(TrailDetailFragmentTest.mapOfTrails(activity), Point.fromLngLat(120.15, 30.25))
    }

    /** Taps the detail page's more button, then its menu item [title]. */
    private fun menu(page: TrailDetailFragment, title: String) {
        // The share button opens the page's popup menu; the latest popup is then read from the
        // shadow.
        page.binding!!.shareButton.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // single() fails when no item, or more than one item, has this title.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.single { it.title.toString() == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
    }

    @Test
    fun aPlannedRouteIsKeptOnTheDeviceFromTheEditor() {
        val activity = start()
        // Directions requests go to the test server, so the route between the two taps comes back
        // from the backend.
        SearchViewModel.directionsHost = backend.server.url("")
        f_2.p().update("""{"RoutePlan":{"Enabled":1,"MonthlyLimit":100}}""")
        activity.setNavigationSel(1)
        idle()
        (activity.getTabFragment(1) as MyLocationFragment).binding!!.primaryButton.performClick()
        idle()
        val planner = activity.supportFragmentManager.fragments.filterIsInstance<RoutePlanFragment>().single()
        val b = planner.binding!!
        val map = b.mapView.getMapboxMap()
        // A fixed camera makes pixelForCoordinate give stable screen positions for the taps below.
        map.setCamera(CameraOptions.Builder().center(Point.fromLngLat(120.11, 30.21)).zoom(13.0).build())
        for ((lon, lat) in listOf(120.10 to 30.20, 120.12 to 30.20)) {
            val at = map.pixelForCoordinate(Point.fromLngLat(lon, lat))
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                b.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
            }
            // Waiting for each route to finish keeps the second tap from landing while the first
            // request is still loading.
            TestBackend.await { !planner.routeData.isLoading }
        }
        b.shareButton.performClick()
        idle()
        val editor = editor(activity)!!
        fill(editor, "Lake walk")
        editor.binding!!.btnWrite.performClick()
        idle()

        // The route was kept only on the device, so it is read from TrailStore by the editor
        // trail's hash rather than from the backend.
        val saved = TrailStore.instance.findTrail(editor.trail.hash)!!
        assertEquals("Lake walk", saved.title)
        assertEquals("Along the water", saved.description)
        assertEquals(4, saved.rating)
        assertEquals(3, saved.difficulty)
        assertEquals(listOf("Lake", "Forest"), saved.tags)
        assertEquals(1, saved.src)
        assertTrue(saved.coordinates.size > 1)
        assertEquals("Trail saved", ShadowToast.getTextOfLatestToast())
        // back on the planner
        assertEquals(null, editor(activity))
    }

    @Test
    fun aRecordedTrailIsPublishedWithItsTrackAndNeedsATitle() {
        val activity = start()
        // 20 points 0.001 degrees of latitude and 10 seconds apart; the test later expects all 20
        // in the upload.
        val points = (0 until 20).map { GeoPoint(30.2 + it * 0.001, 120.1, 10.0 + it, 1_700_000_000_000L + it * 10_000L) }
        val recorded = Trail(title = "", coordinates = points, distance = 2200.0, startTime = "2024-05-02 08:10:00")
        // the editor as the end of a recording opens it
        ListUtils.openTrailEditor(activity, recorded, "Navigate")
        idle()
        val editor = editor(activity)!!
        val results = ArrayList<String?>()
        // The listener is registered before any tap, so the result sent on publishing is not
        // missed.
        activity.supportFragmentManager.setFragmentResultListener("trail_save_result", activity) { _, r -> results.add(r.getString("save_type")) }

        // With an empty title the form fails validation even though the ratings and tags are
        // filled, and nothing reaches the server.
        fill(editor, "")
        editor.binding!!.btnComplete.performClick()
        idle()
        assertEquals("Please fill in the title, ratings and at least one tag", ShadowToast.getTextOfLatestToast())
        assertEquals(0, backend.server.trails.size)

        editor.binding!!.etTitle.setText("Dawn ridge")
        editor.binding!!.btnComplete.performClick()
        TestBackend.await { results.isNotEmpty() }
        assertEquals(listOf("publish"), results)
        // single() also proves the earlier failed attempt uploaded nothing.
        val stored = backend.server.trails.single()
        assertEquals("Dawn ridge", stored.getString("Title"))
        assertEquals(user.getString("Id"), stored.getString("UserId"))
        assertEquals("[\"Lake\",\"Forest\"]", stored.getJSONArray("Tags").toString())
        assertEquals(20, stored.getJSONArray("Coordinates").length())
        // The server keeps the hash the local trail already had, rather than a new one.
        assertEquals(recorded.hash, stored.getString("Hash"))
    }

    @Test
    fun itsOwnerUpdatesAPublishedTrailsInfoFromItsDetail() {
        val page = openOwnTrail()
        val activity = page.requireActivity() as MainActivity
        menu(page, "Edit info")
        val editor = editor(activity)!!
        val b = editor.binding!!
        assertEquals("Lake loop", b.etTitle.text.toString())
        // The form is filled from the backend's trail: its Title and a Rating of 5.
        assertEquals(5f, b.ratingOverall.rating)
        b.etTitle.setText("Lake loop at dawn")
        b.ratingSight.rating = 2f
        b.tagView.tagViews["Summit"]!!.performClick()
        b.btnComplete.performClick()
        // The editor closing is the sign that the update finished.
        TestBackend.await { editor(activity) == null }

        val stored = backend.server.trails.single()
        assertEquals("Lake loop at dawn", stored.getString("Title"))
        assertEquals(2, stored.getInt("Difficult"))
        // The backend trail had no tags, so tapping Summit leaves it as the only one.
        assertEquals("[\"Summit\"]", stored.getJSONArray("Tags").toString())
        // the page loads the trail afresh
        TestBackend.await { page.binding!!.titleText.text.toString() == "Lake loop at dawn" }
    }

    @Test
    fun itsOwnerTrimsAPublishedTrackWithUndoAndUploadsIt() {
        val page = openOwnTrail()
        val activity = page.requireActivity() as MainActivity
        menu(page, "Edit track")
        val track = activity.supportFragmentManager.fragments.filterIsInstance<EditTrackFragment>().single()
        val b = track.binding!!
        idle()
        val mapView = b.trackMap.findViewById<MapView>(R.id.map_view)
        // the third point picked on the map, then deleted: the fourth takes its place
        TrailDetailFragmentTest.tap(mapView, Point.fromLngLat(120.15, 30.252))
        idle()
        assertEquals(2, track.viewModel.selectedIndex)
        b.secondaryButton.performClick()
        idle()
        // Deleting index 2 leaves 4 points, and the former fourth point, at 30.253, now sits at
        // index 2 and stays selected.
        assertEquals("4", b.pointCountText.text.toString())
        // the points after the selected one trimmed, then that undone
        b.tertiaryButton.performClick()
        idle()
        // Trimming after index 2 keeps indices 0 to 2, which is 3 points; undo then brings back 4.
        assertEquals("3", b.pointCountText.text.toString())
        b.statusIcon.performClick()
        idle()
        assertEquals("4", b.pointCountText.text.toString())
        b.statText1.performClick()
        TestBackend.await { !track.isAdded }

        val stored = backend.server.trails.single().getJSONArray("Coordinates")
        assertEquals(4, stored.length())
        // 302530000 is the former fourth point, proving the deletion, and not the trim, is what
        // was uploaded.
        assertEquals(302530000L, stored.getJSONArray(2).getLong(0))
        // the page loads the trail and its new track afresh
        TestBackend.await { page.trail?.coordinates?.size == 4 }
    }

    @Test
    fun itsOwnerPicksANewCover() {
        val page = openOwnTrail()
        val activity = page.requireActivity() as MainActivity
        val image = photo("cover.jpg")
        val picked = Uri.parse("content://picker.test/cover")
        // The supplier has to be registered before the picker answers, so the app can read the
        // picked URI's bytes.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(picked) { image.inputStream() }
        menu(page, "Change cover")
        // the system's photo picker answers with the photo chosen
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.action)
        // The result is delivered to the activity, which passes the picked URI on to the cover
        // upload.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        TestBackend.await { backend.server.trails.single().has("Cover") }

        val cover = backend.server.trails.single().getString("Cover")
        // The stored Cover is a path under the backend's root, and the file is non-empty only if
        // the photo's bytes were uploaded.
        assertTrue(File(dir.root, cover).length() > 0)
        TestBackend.await { page.binding!!.gallery.imageUrls.firstOrNull() == backend.server.url(cover) }
    }

    @Test
    fun itsOwnerAddsTheGalleryPhotosTakenOnTheWalkThenDeletesOne() {
        // Registered under MediaStore's authority before the trail opens, so the app's image
        // queries reach this provider.
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val exifTime = java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US)
        fun addPhoto(id: Long, taken: Long, file: File) {
            gallery.photos[id] = taken to file
            // Each row's content URI is given its file's bytes so the app can open the photo
            // through the content resolver.
            shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(
                android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)) { file.inputStream() }
        }
        // Photo 7 was taken two minutes into the walk, at the third point's place, and has EXIF.
        // Photo 8 was taken a day before, outside T0 to T0 + 240_000.
        addPhoto(7L, T0 + 120_000L, photo("walk.jpg", exifTime.format(Date(T0 + 120_000L)), 30.252, 120.15))
        addPhoto(8L, T0 - 86_400_000L, photo("day-before.jpg"))
        val page = openOwnTrail()
        val activity = page.requireActivity() as MainActivity

        page.binding!!.fullscreenButton.performClick()
        idle()
        // the media permissions are asked for first; granted, the sheet offers the walk's photos
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.ACCESS_MEDIA_LOCATION"), asked.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // An array of zeros is all PERMISSION_GRANTED, which stands for the user allowing every
        // permission asked for.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        idle()
        val sheet = page.childFragmentManager.findFragmentByTag("TrailPhotoPickerSheet") as ItemPickerSheet
        TestBackend.await { sheet.adapter.items.isNotEmpty() }
        // Only photo 7 is offered, because photo 8 falls outside the walk's time.
        assertEquals(listOf(7L), sheet.adapter.items.map { it.id })
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.picker_list)
        TestBackend.layout(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        sheet.requireView().findViewById<View>(R.id.picker_start).performClick()
        TestBackend.await { backend.server.trails.single().optJSONArray("Points")?.length() == 1 }

        // uploaded with the place and time that its EXIF holds
        val added = backend.server.trails.single().getJSONArray("Points").getJSONObject(0)
        // Loc holds longitude first and latitude second, as in StartGps; the values are checked
        // within 1e-5 degrees.
        assertEquals(30.252, added.getJSONArray("Loc").getDouble(1), 1e-5)
        assertEquals(120.15, added.getJSONArray("Loc").getDouble(0), 1e-5)
        // The upload's TS equals the EXIF time, and exifTime formats it in the JVM's zone, the
        // same zone it is read back in.
        assertEquals(T0 + 120_000L, added.getLong("TS"))
        assertTrue(File(dir.root, added.getString("Cover")).length() > 0)
        TestBackend.await { page.binding!!.gallery.imageUrls == listOf(backend.server.url(added.getString("Cover"))) }

        // the owner's photo row: its button deletes the photo once confirmed
        val frame = page.binding!!.photoContainer.getChildAt(1) as ViewGroup
        frame.getChildAt(frame.childCount - 1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestBackend.await { backend.server.trails.single().getJSONArray("Points").length() == 0 }
        TestBackend.await { page.binding!!.gallery.imageUrls.isEmpty() }
    }

    @Test
    fun aTrackKeptOnTheDeviceIsTrimmedAndSavedThere() {
        start()
        val points = List(5) { GeoPoint(30.25 + it * 0.001, 120.15, 100.0 + it * 10, T0 + it * 60_000L) }
        val mine = Trail(title = "Morning walk", distance = 450.0, coordinates = points)
        // The trail exists only in TrailStore; the backend never receives it.
        TrailStore.instance.saveTrail(mine)
        // A second activity is built after the save, and it is the one whose Mine tab is searched
        // for the trail.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // its row on the Mine tab opens its detail
        activity.setNavigationSel(3)
        idle()
        val pager = (activity.getTabFragment(3) as app.gpx.TrailFragment).binding!!.viewPager
        TestBackend.layout(pager)
        val list = ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) as app.gpx.TrailListHolder).binding.second as RecyclerView
        // The row is found by hash because the list may hold other items ahead of this trail.
        val row = (list.adapter as app.map.search.TrailAdapter).items.indexOfFirst { (it as Trail).hash == mine.hash }
        list.scrollToPosition(row)
        // Laying the list out again after scrolling makes the row's view holder exist before it is
        // clicked.
        TestBackend.layout(list)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
        val results = ArrayList<String?>()
        // A trail kept only on the device reports through "trail_edit_result", not through the
        // backend.
        activity.supportFragmentManager.setFragmentResultListener("trail_edit_result", activity) { _, r -> results.add(r.getString("save_type")) }

        menu(page, "Edit track")
        val track = activity.supportFragmentManager.fragments.filterIsInstance<EditTrackFragment>().single()
        idle()
        // the second point picked, the points before it trimmed
        TrailDetailFragmentTest.tap(track.binding!!.trackMap.findViewById(R.id.map_view), Point.fromLngLat(120.15, 30.251))
        idle()
        track.binding!!.primaryButton.performClick()
        idle()
        track.binding!!.statText1.performClick()
        TestBackend.await { results.isNotEmpty() }
        assertEquals(listOf("local_track"), results)
        // The device copy now starts at the second point, with no upload involved.
        assertEquals(points.drop(1), TrailStore.instance.findTrail(mine.hash)!!.coordinates)
    }
}
