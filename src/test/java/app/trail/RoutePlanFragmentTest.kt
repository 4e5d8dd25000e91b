/*
 * Tests the route planner opened from the Map tab's primary button. mapTab signs in, points
 * directions lookups at the test server, sets the RoutePlan config with a monthly limit, and opens
 * the Map tab. planRoute then presses the button and returns the planner, or null when planning
 * was refused. The first test taps waypoints onto the map and walks through the toolbar: snap,
 * undo/redo, reverse, close, return, style and share. It reads the distance text and routeData
 * after each step. The other tests check the monthly limit and that the toolbar labels fit a
 * phone's width.
 */
package app.trail

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.debug.DebugSettings
import app.gpx.MyLocationFragment
import backend.TestBackend
import com.bumptech.glide.f_2
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.velvefen.hikely.MainActivity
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RoutePlanFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()
    private var backend: TestBackend? = null

    @After
    fun stop() {
        backend?.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Signed in, the Map tab open with planning allowed [limit] times a month. */
    private fun mapTab(limit: Int): MainActivity {
        val backend = TestBackend(dir.root).also { this.backend = it }
        backend.signIn()
        // Sends directions requests to the test server, so a snapped leg comes from it and is
        // recorded in segmentCache.
        SearchViewModel.directionsHost = backend.server.url("")
        // Enabled turns planning on; MonthlyLimit 100 leaves room for the long test, while 1 lets
        // the limit test plan exactly once.
        f_2.p().update("""{"RoutePlan":{"Enabled":1,"MonthlyLimit":$limit}}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setNavigationSel(1)
        idle()
        return activity
    }

    private fun planRoute(activity: MainActivity): RoutePlanFragment? {
        (activity.getTabFragment(1) as MyLocationFragment).binding!!.primaryButton.performClick()
        idle()
        // singleOrNull returns null when the plan was refused instead of failing, which the limit
        // test relies on.
        return activity.supportFragmentManager.fragments.filterIsInstance<RoutePlanFragment>().singleOrNull()
    }

    @Test
    fun tapsPlanALegByLegRouteThatEditsAndOpensInTheTrailEditor() {
        val activity = mapTab(100)
        val planner = planRoute(activity)!!
        val b = planner.binding!!
        val map = b.mapView.getMapboxMap()
        map.setCamera(CameraOptions.Builder().center(Point.fromLngLat(120.11, 30.21)).zoom(13.0).build())
        // The fake terrain rises 100 m per 0.01° of latitude: 100 m at 30.20 and 300 m at 30.22,
        // which gives the ↑200m checked below.
        map.elevationData = { 100 + (it.latitude() - 30.20) * 10000 }
        // Sends a down and up pair at the coordinate's pixel, then waits until the planner is no
        // longer loading so the new leg is in routeData before any assertion.
        fun tap(lon: Double, lat: Double) {
            val at = map.pixelForCoordinate(Point.fromLngLat(lon, lat))
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                b.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
            }
            TestBackend.await { !planner.routeData.isLoading }
        }
        fun state() = planner.routeData

        tap(120.10, 30.20)
        // Two taps make one leg, 0.02° east along latitude 30.20.
        tap(120.12, 30.20)
        // the leg came snapped from the directions service
        assertEquals(1, planner.viewModel.segmentCache.size)
        assertEquals("1.9 km", b.distanceText.text.toString())

        // Turns snapping off, so the next leg is drawn straight and the directions service is not
        // asked.
        b.snapButton.performClick()
        tap(120.12, 30.22)
        // drawn straight, asked of no service
        assertEquals(1, planner.viewModel.segmentCache.size)
        // A straight leg of 0.02° latitude is about 2.2 km, so 1.9 + 2.2 = 4.1 km.
        assertEquals("4.1 km", b.distanceText.text.toString())
        // The climb text only appears after a delay, so two seconds of looper time are run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, b.elevationText.visibility)
        assertEquals("\u2191200m", b.elevationText.text.toString())

        // Undo drops the third waypoint, which brings the distance back to the first leg's 1.9 km;
        // redo restores it with all three waypoints.
        b.undoButton.performClick()
        idle()
        assertEquals("1.9 km", b.distanceText.text.toString())
        b.redoButton.performClick()
        idle()
        assertEquals(3, state().waypoints.size)
        assertEquals("4.1 km", b.distanceText.text.toString())

        b.reverseButton.performClick()
        idle()
        // Reversing puts the last waypoint, at latitude 30.22, first.
        assertEquals(30.22, state().waypoints.first().point.latitude(), 1e-6)

        b.closeButton.performClick()
        // Closing the loop loads a leg the way a tap does, so the test waits on the same flag.
        TestBackend.await { !planner.routeData.isLoading }
        assertEquals(true, state().isClosed)
        assertEquals("7.1 km", b.distanceText.text.toString())
        // Undo also reverses the close: the route is open again.
        b.undoButton.performClick()
        idle()
        assertEquals(false, state().isClosed)

        b.returnButton.performClick()
        idle()
        // Back to start appends a copy of the first waypoint, so there are 4 waypoints and the
        // first equals the last.
        assertEquals(4, state().waypoints.size)
        assertEquals(state().waypoints.first().point, state().waypoints.last().point)
        assertEquals("8.3 km", b.distanceText.text.toString())

        b.styleButton.performClick()
        idle()
        // The style button toggles between satellite and outdoors. After each switch the route's
        // source must exist again on the new style.
        assertEquals("mapbox://styles/mapbox/satellite-streets-v12", map.style!!.styleURI)
        // the route is drawn on the new style
        assertTrue(map.style!!.styleSourceExists("route-plan-line"))
        b.styleButton.performClick()
        idle()
        assertEquals("mapbox://styles/mapbox/outdoors-v12", map.style!!.styleURI)

        b.shareButton.performClick()
        idle()
        // Share opens the trail editor with DebugSettings.tempTrail. Its distance equals
        // totalDistance exactly, and both ends are at 30.22 because the reversed route starts
        // there and back-to-start repeated that point at the end.
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<TrailEditFragment>().size)
        val trail = DebugSettings.tempTrail!!
        assertEquals(state().totalDistance, trail.distance, 0.0)
        assertEquals(30.22, trail.coordinates.first().latitude, 1e-6)
        assertEquals(30.22, trail.coordinates.last().latitude, 1e-6)
    }

    @Test
    fun pastTheMonthlyLimitThePlanIsRefused() {
        val activity = mapTab(1)
        // The first plan uses the only allowance. After it is popped, the second request is
        // refused with a toast and no planner is added.
        planRoute(activity)!!
        activity.supportFragmentManager.popBackStackImmediate()
        idle()
        assertEquals(null, planRoute(activity))
        assertEquals("You have used this month's 1 route plans.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun atAPhonesWidthEachToolShowsItsWholeWordOnOneLine() {
        val activity = mapTab(100)
        val b = planRoute(activity)!!.binding!!
        // Robolectric's default screen: 320 dp wide
        assertEquals(320f, activity.window.decorView.width / activity.resources.displayMetrics.density)
        val tools = listOf(b.snapButton, b.undoButton, b.redoButton, b.returnButton, b.reverseButton, b.closeButton, b.clearButton)
        assertEquals(listOf("Snap", "Undo", "Redo", "Back to start", "Reverse", "Close loop", "Clear"), tools.map { it.text.toString() })
        for (button in tools) {
            val word = button.text.toString()
            // The word is the failure message. Each tool must take one line, with nothing
            // ellipsized, and its inner width after padding must be at least the measured width of
            // its text.
            assertEquals(word, 1, button.lineCount)
            assertEquals(word, 0, button.layout.getEllipsisCount(0))
            assertTrue(word, button.width - button.totalPaddingLeft - button.totalPaddingRight >= button.paint.measureText(word))
        }
    }
}
