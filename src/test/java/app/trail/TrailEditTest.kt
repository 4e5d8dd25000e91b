package app.trail

import android.os.Looper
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
import cards.ViewBindingCards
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TrailEditTest {
    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend
    private lateinit var user: JSONObject

    @After
    fun stop() = backend.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app started with [user] signed in. */
    private fun start(): MainActivity {
        backend = TestBackend(dir.root)
        user = backend.signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun editor(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<TrailEditFragment>().singleOrNull()

    /** Fills the form: [title], a description, both ratings and two tags. */
    private fun fill(editor: TrailEditFragment, title: String) {
        val b = editor.binding!!
        b.etTitle.setText(title)
        b.etDescription.setText("Along the water")
        b.ratingOverall.rating = 4f
        b.ratingSight.rating = 3f
        b.tagView.tagViews["Lake"]!!.performClick()
        b.tagView.tagViews["Forest"]!!.performClick()
    }

    private fun tap(mapView: MapView, lon: Double, lat: Double) {
        val at = mapView.getMapboxMap().pixelForCoordinate(Point.fromLngLat(lon, lat))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
        }
    }

    /**
     * The signed-in user's trail "mine" of 5 points heading north from (30.25, 120.15) on the
     * backend, its detail page opened from the Map tab's card, its track loaded.
     */
    private fun openOwnTrail(): TrailDetailFragment {
        val activity = start()
        backend.server.addTrail(JSONObject().put("Id", "mine").put("UserId", user.getString("Id")).put("Title", "Lake loop")
            .put("Rating", 5).put("StartGps", JSONArray().put(120.15).put(30.25)).put("Coordinates", JSONArray().apply {
                for (i in 0 until 5) put(JSONArray().put(302500000L + i * 10000L).put(1201500000L).put(10000L + i * 1000L).put(1_700_000_000_000L + i * 60_000L))
            }))
        activity.setNavigationSel(1)
        idle()
        val map = activity.getTabFragment(1) as MyLocationFragment
        val mapView = map.binding!!.separator as MapView
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        }
        mapView.getMapboxMap().setCamera(CameraOptions.Builder().center(Point.fromLngLat(120.15, 30.25)).zoom(12.0).build())
        map.binding!!.secondaryButton.performClick()
        TestBackend.await { map.allTrails.isNotEmpty() }
        tap(mapView, 120.15, 30.25)
        (map.binding!!.tagHolder as ViewBindingCards).cardView.performClick()
        idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
        TestBackend.await { page.binding!!.titleText.text.isNotEmpty() && page.trail?.coordinates?.isNotEmpty() == true }
        return page
    }

    /** Taps the detail page's more button, then its menu item [title]. */
    private fun menu(page: TrailDetailFragment, title: String) {
        page.binding!!.shareButton.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.single { it.title.toString() == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
    }

    @Test
    fun aPlannedRouteIsKeptOnTheDeviceFromTheEditor() {
        val activity = start()
        SearchViewModel.directionsHost = backend.server.url("")
        f_2.p().update("""{"RoutePlan":{"Enabled":1,"MonthlyLimit":100}}""")
        activity.setNavigationSel(1)
        idle()
        (activity.getTabFragment(1) as MyLocationFragment).binding!!.primaryButton.performClick()
        idle()
        val planner = activity.supportFragmentManager.fragments.filterIsInstance<RoutePlanFragment>().single()
        val b = planner.binding!!
        val map = b.mapView.getMapboxMap()
        map.setCamera(CameraOptions.Builder().center(Point.fromLngLat(120.11, 30.21)).zoom(13.0).build())
        for ((lon, lat) in listOf(120.10 to 30.20, 120.12 to 30.20)) {
            val at = map.pixelForCoordinate(Point.fromLngLat(lon, lat))
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                b.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
            }
            TestBackend.await { !planner.routeData.isLoading }
        }
        b.shareButton.performClick()
        idle()
        val editor = editor(activity)!!
        fill(editor, "Lake walk")
        editor.binding!!.btnWrite.performClick()
        idle()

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
        val points = (0 until 20).map { GeoPoint(30.2 + it * 0.001, 120.1, 10.0 + it, 1_700_000_000_000L + it * 10_000L) }
        val recorded = Trail(title = "", coordinates = points, distance = 2200.0, startTime = "2024-05-02 08:10:00")
        // the editor as the end of a recording opens it
        ListUtils.openTrailEditor(activity, recorded, "Navigate")
        idle()
        val editor = editor(activity)!!
        val results = ArrayList<String?>()
        activity.supportFragmentManager.setFragmentResultListener("trail_save_result", activity) { _, r -> results.add(r.getString("save_type")) }

        fill(editor, "")
        editor.binding!!.btnComplete.performClick()
        idle()
        assertEquals("Please fill in the title, ratings and at least one tag", ShadowToast.getTextOfLatestToast())
        assertEquals(0, backend.server.trails.size)

        editor.binding!!.etTitle.setText("Dawn ridge")
        editor.binding!!.btnComplete.performClick()
        TestBackend.await { results.isNotEmpty() }
        assertEquals(listOf("publish"), results)
        val stored = backend.server.trails.single()
        assertEquals("Dawn ridge", stored.getString("Title"))
        assertEquals(user.getString("Id"), stored.getString("UserId"))
        assertEquals("[\"Lake\",\"Forest\"]", stored.getJSONArray("Tags").toString())
        assertEquals(20, stored.getJSONArray("Coordinates").length())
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
        assertEquals(5f, b.ratingOverall.rating)
        b.etTitle.setText("Lake loop at dawn")
        b.ratingSight.rating = 2f
        b.tagView.tagViews["Summit"]!!.performClick()
        b.btnComplete.performClick()
        TestBackend.await { editor(activity) == null }

        val stored = backend.server.trails.single()
        assertEquals("Lake loop at dawn", stored.getString("Title"))
        assertEquals(2, stored.getInt("Difficult"))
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
        tap(mapView, 120.15, 30.252)
        idle()
        assertEquals(2, track.viewModel.selectedIndex)
        b.secondaryButton.performClick()
        idle()
        assertEquals("4", b.pointCountText.text.toString())
        // the points after the selected one trimmed, then that undone
        b.tertiaryButton.performClick()
        idle()
        assertEquals("3", b.pointCountText.text.toString())
        b.statusIcon.performClick()
        idle()
        assertEquals("4", b.pointCountText.text.toString())
        b.statText1.performClick()
        TestBackend.await { !track.isAdded }

        val stored = backend.server.trails.single().getJSONArray("Coordinates")
        assertEquals(4, stored.length())
        assertEquals(302530000L, stored.getJSONArray(2).getLong(0))
        // the page loads the trail and its new track afresh
        TestBackend.await { page.trail?.coordinates?.size == 4 }
    }
}
