/*
 * Exercises the map tab, MyLocationFragment, inside a full MainActivity under Robolectric.
 * Location comes from a shadow LocationManager with only GPS enabled, trails come from a local
 * BackendServer and places from a GeocodingServer. The assertions read the Mapbox map's camera,
 * style, terrain and annotation managers directly. Work that crosses threads is awaited by
 * sleeping and idling the main looper in a bounded loop, and any started server is shut down after
 * each test.
 */
package app.gpx

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.boundary.ApiRequests
import app.kvstore.KvStoreHelper
import app.model.Trail
import app.map.search.MapAddressSearchFragment
import app.map.search.MapSearchViewModel
import app.trail.RoutePlanFragment
import app.trail.TrailDetailFragment
import backend.BackendServer
import backend.GeocodingServer
import backend.TestBackend
import com.bumptech.glide.f_2
import cards.ViewBindingCards
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.shadows.ShadowNetworkCapabilities
import app.geo.SunTimeCalculator
import app.location2.LocationHelper
import com.mapbox.bindgen.Value
import com.mapbox.maps.MapView
import com.velvefen.hikely.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyLocationFragmentTest {
    /**
     * The Robolectric application and its location service, whose shadow both the setup and the
     * fix-simulating tests drive.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @get:Rule
    val dir = TemporaryFolder()
    /**
     * Set only by tests that start a backend, so stopBackend shuts down just what was started.
     */
    private var server: BackendServer? = null

    @After
    fun stopBackend() {
        server?.shutdown()
    }

    @Before
    fun gpsOnly() {
        // Before each test LocationHelper's manager field is set to null, fine location is granted
        // and only the GPS provider is enabled, so fixes arrive through simulateLocation on GPS.
        LocationHelper.locationManager = null
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
    }

    private fun openMapTab(): MyLocationFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Navigation index 1 selects the map tab, and getTabFragment(1) returns its fragment.
        activity.setNavigationSel(1)
        idle()
        return activity.getTabFragment(1) as MyLocationFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The binding's separator view is the MapView; its map supplies the camera, style and
     * coordinate-to-pixel conversion used below.
     */
    private fun map(fragment: MyLocationFragment) = (fragment.binding!!.separator as MapView).getMapboxMap()

    private fun terrainSource(fragment: MyLocationFragment) =
        ((map(fragment).style!!.terrain?.contents as Map<*, *>?)?.get("source") as Value?)?.contents

    @Test
    fun locateMeMovesTheCameraToTheFixAndShowsAltitudeAndSunTimes() {
        val fragment = openMapTab()
        // Before any fix the label holds its initial text.
        assertEquals("正在获取位置...", fragment.binding!!.labelText.text.toString())

        // Altitude 1234.567 must appear rounded to two decimals, as 1234.57.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.15; altitude = 1234.567 }
        shadowOf(manager).simulateLocation(fix)
        idle()

        val camera = map(fragment).cameraState
        assertEquals(120.15, camera.center.longitude(), 1e-9)
        assertEquals(30.25, camera.center.latitude(), 1e-9)
        // A fix centres the camera on it at exactly zoom 16.
        assertEquals(16.0, camera.zoom, 0.0)
        val marker = fragment.myLocationAnnotationManager!!.annotations.single()
        assertEquals(30.25, marker.point.latitude(), 1e-9)
        // The expected label is built from a SunTimeCalculator call for the same coordinates,
        // formatted with its own formatter.
        val sun = SunTimeCalculator.computeSunTimes(30.25, 120.15)
        assertEquals("海拔:1234.57 日出:${sun.sunrise!!.format(sun.formatter)} 日落:${sun.sunset!!.format(sun.formatter)}",
            fragment.binding!!.labelText.text.toString())
        assertEquals(true, fragment.binding!!.iconView.isEnabled)
    }

    @Test
    fun aFixArrivingUnderTheRoutePlannerShowsOnTheMapTabAfterBack() {
        val backend = TestBackend(dir.root).also { server = it.server }
        backend.signIn()
        val fragment = openMapTab()
        val activity = fragment.requireActivity()
        // primaryButton opens RoutePlanFragment in the activity's fragment manager, over the map
        // tab.
        fragment.binding!!.primaryButton.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is RoutePlanFragment })

        // The fix is delivered while the planner is on top, before going back.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.15 })
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // the same page, its view kept under the planner, showing the fix
        assertSame(fragment, (activity as MainActivity).getTabFragment(1))
        assertTrue(fragment.isVisible)
        assertEquals(true, fragment.binding!!.iconView.isEnabled)
        // The marker sits at the fix that arrived while the planner covered the tab.
        assertEquals(30.25, fragment.myLocationAnnotationManager!!.annotations.single().point.latitude(), 1e-9)
    }

    @Test
    fun styleButtonSwitchesOutdoorAndSatelliteAnd3dButtonRaisesTerrain() {
        val fragment = openMapTab()
        // The tab starts on the outdoors style.
        assertEquals("mapbox://styles/mapbox/outdoors-v12", map(fragment).style!!.styleURI)

        // divider toggles between the outdoors and satellite-streets styles.
        fragment.binding!!.divider.performClick()
        idle()
        assertEquals("mapbox://styles/mapbox/satellite-streets-v12", map(fragment).style!!.styleURI)
        // the new style gets the tab's icons again
        assertNotNull(map(fragment).style!!.images["trail_pin_blue"])

        // footerView turns 3D on: the terrain gets the mapbox-dem source and the camera tilts to
        // 60 degrees.
        fragment.binding!!.footerView.performClick()
        idle()
        assertEquals("mapbox-dem", terrainSource(fragment))
        assertEquals(60.0, map(fragment).cameraState.pitch, 0.0)
        // Switching style while in 3D must carry the terrain over to the new style.
        fragment.binding!!.divider.performClick()
        idle()
        // back to outdoors, still in 3D
        assertEquals("mapbox://styles/mapbox/outdoors-v12", map(fragment).style!!.styleURI)
        assertEquals("mapbox-dem", terrainSource(fragment))

        // A second press turns 3D off: the terrain source is gone and the pitch is back to 0.
        fragment.binding!!.footerView.performClick()
        idle()
        assertNull(terrainSource(fragment))
        assertEquals(0.0, map(fragment).cameraState.pitch, 0.0)
        // dividerBottom is visible with 3D off.
        assertEquals(View.VISIBLE, fragment.binding!!.dividerBottom.visibility)
    }

    @Test
    fun searchThisAreaPinsTheTrailsInViewAndATappedPinShowsItsCard() {
        // KvStoreHelper's static instance is cleared by reflection so this test gets a store built
        // in its own environment.
        KvStoreHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Gives the active network the internet capability and tells every registered callback, so
        // connectivity watchers see the device online before the search runs.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        // A bare BackendServer with no sign-in; this test only needs the trail list.
        val backend = BackendServer(dir.root).also { server = it }
        // Two trails lie near 120.16, 30.26 and one far off at 100.0, 20.0, so only the first two
        // may come back.
        backend.addTrail(JSONObject().put("Id", "in1").put("Title", "Lake loop").put("Rating", 5).put("StartGps", JSONArray().put(120.15).put(30.25)))
        backend.addTrail(JSONObject().put("Id", "in2").put("Title", "Ridge walk").put("Rating", 4).put("StartGps", JSONArray().put(120.17).put(30.27)))
        backend.addTrail(JSONObject().put("Id", "out").put("Title", "Far away").put("Rating", 9).put("StartGps", JSONArray().put(100.0).put(20.0)))
        // ApiRequests.host takes the address that start returns, pointing the app's requests at
        // this server.
        ApiRequests.host = backend.start()

        val fragment = openMapTab()
        val mapView = fragment.binding!!.separator as MapView
        // a drag moves the map and offers the search
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f)) {
            // Down at x 10, then move and up at x 60: a 50-pixel horizontal drag, all stamped at
            // time 0.
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        }
        assertEquals(View.VISIBLE, fragment.binding!!.secondaryButton.visibility)
        assertEquals("Search this area", fragment.binding!!.secondaryButton.text.toString())

        // Zoom 12 around 120.16, 30.26 keeps both nearby trails, each about 0.01 degree from the
        // centre, in view, while the far one lies well outside.
        map(fragment).setCamera(CameraOptions.Builder().center(Point.fromLngLat(120.16, 30.26)).zoom(12.0).build())
        fragment.binding!!.secondaryButton.performClick()
        // The search result arrives off the main thread, so this waits up to 100 rounds of 50 ms,
        // five seconds in all, idling the looper each round to run posted callbacks.
        for (i in 0 until 100) {
            if (fragment.allTrails.isNotEmpty()) break
            Thread.sleep(50)
            idle()
        }
        // Only in1 and in2 come back, in the server's order.
        assertEquals(listOf("Lake loop", "Ridge walk"), fragment.allTrails.map { it.title })
        // clusterManager holds one annotation per trail pin.
        val pins = fragment.clusterManager!!.annotations
        assertEquals(2, pins.size)
        assertEquals(View.GONE, fragment.binding!!.secondaryButton.visibility)

        // Taps the Ridge walk pin at its screen pixel; a down and up at the same point count as a
        // tap.
        val at = map(fragment).pixelForCoordinate(Point.fromLngLat(120.17, 30.27))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
        }
        val card = fragment.binding!!.tagHolder as ViewBindingCards
        assertEquals("Ridge walk", (card.card.tag as Trail).title)
        assertEquals(View.VISIBLE, fragment.binding!!.itemContainer.visibility)
        // The selected pin switches to the red icon.
        assertEquals("trail_pin_red", fragment.clusterManager!!.annotations.single { it.point.longitude() == 120.17 }
            .jsonObject.get("icon-image").asString)

        // Tapping the card opens TrailDetailFragment for in2 in the activity's fragment manager.
        card.cardView.performClick()
        idle()
        val page = fragment.requireActivity().supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
        assertEquals("in2", page.requireArguments().getString("param-id"))
    }

    @Test
    fun addressSearchListsPlacesAndAPickedPlaceMovesTheMapAndStaysInHistory() {
        // The geocoder serves these two places, and the query below expects only West Lake back.
        val geocoder = GeocodingServer(listOf(
            JSONObject().put("name", "West Lake").put("display_name", "West Lake, Hangzhou").put("lat", 30.24).put("lon", 120.14),
            JSONObject().put("name", "Yellow Mountain").put("display_name", "Huangshan, Anhui").put("lat", 30.13).put("lon", 118.17)))
        // The JSON passed to update carries the geocoder's address under MapSearch Url; finally
        // shuts the geocoder even when an assertion fails.
        f_2.p().update("""{"MapSearch":{"Url":"${geocoder.start()}"}}""")
        try {
            val fragment = openMapTab()
            // thumbnail opens MapAddressSearchFragment as a child dialog tagged
            // MapAddressSearchDialog.
            fragment.binding!!.thumbnail.performClick()
            idle()
            val dialog = fragment.childFragmentManager.findFragmentByTag("MapAddressSearchDialog") as MapAddressSearchFragment
            val search = dialog.binding!!
            search.searchButton.performClick()
            idle()
            // an empty query searches nothing
            assertEquals(false, dialog.getViewModel().state.value!!.searched)

            search.searchInput.setText("lake")
            search.searchButton.performClick()
            // Uses the same bounded wait as the area search, until the view model marks the search
            // done.
            for (i in 0 until 100) {
                if (dialog.getViewModel().state.value!!.searched) break
                Thread.sleep(50)
                idle()
            }
            assertEquals(listOf("West Lake"), dialog.getViewModel().state.value!!.results.map { it.name })
            // Laid out first so row 0 has a view holder to click.
            backend.TestBackend.layout(search.resultList)
            search.resultList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            idle()

            val center = map(fragment).cameraState.center
            assertEquals(120.14, center.longitude(), 1e-9)
            assertEquals(30.24, center.latitude(), 1e-9)
            // A new MapSearchViewModel already sees the pick, so the history outlives the view
            // model that recorded it.
            assertEquals(listOf("West Lake"), MapSearchViewModel().state.value!!.history)
        } finally {
            geocoder.shutdown()
        }
    }

    @Test
    fun eachRightHandButtonShowsItsWordBesideIt() {
        val b = openMapTab().binding!!
        // Each pair is a right-hand button and the word that must show beside it.
        for ((button, word) in listOf(b.thumbnail to "Search a place", b.divider to "Map style", b.footerView to "3D terrain",
                b.spacer to "Sign in", b.iconView to "My location")) {
            val group = button.parent as ViewGroup
            // The word must be a shown TextView in the button's own parent group, and it doubles
            // as the failure message.
            assertTrue(word, group.children.any { it is TextView && it.isShown && it.text.toString() == word })
        }
    }
}
