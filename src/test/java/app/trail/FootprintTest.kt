/*
 * Checks the achievements page and the footprint map against a TestBackend seeded with boundary
 * regions and trails: two hikes by the signed-in walker, in two city squares, and one by another
 * walker. openAchievements seeds the server, signs in and opens the page from the Mine tab. Each
 * test then waits on the view model, or on the ExploreFragment's uiState, before it reads views,
 * map sources and the boundary cache on disk. texts and descendants walk view trees so that the
 * asserts can find text and typed views without ids.
 */
package app.trail

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import app.gpx.TrailFragment
import app.res.StringResources
import app.trail2.ChartView
import app.trail2.ElevationBarChart
import backend.TestBackend
import backend.addBoundary
import backend.newUser
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.velvefen.hikely.MainActivity
import databinding.FragmentFootprintBinding
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FootprintTest {
    @get:Rule val dir = TemporaryFolder()
    private lateinit var backend: TestBackend
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // The backend uses the rule folder's root directly; the checksum test edits the
        // boundary/cn-cities files under it.
        backend = TestBackend(dir.root)
    }

    @After
    fun stop() = backend.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A square region of [size] degrees from its south-west corner. */
    private fun region(id: String, name: String, level: String, pkg: String, lon: Double, lat: Double, size: Double) =
        JSONObject().put("Id", id).put("Name", name).put("Level", level).put("Package", pkg).put("Polygons", JSONArray().put(JSONArray().put(
            JSONArray(listOf(lon to lat, lon + size to lat, lon + size to lat + size, lon to lat + size).map { JSONArray().put(it.first).put(it.second) }))))

    /**
     * Distance is sent in metres, km × 1000, so 12 km goes as 12000.
     */
    private fun trail(userId: String, id: String, title: String, start: String, lon: Double, lat: Double, km: Int, gain: Int, maxAlt: Int) =
        JSONObject().put("Id", id).put("UserId", userId).put("Title", title).put("Start", start).put("StartGps", JSONArray().put(lon).put(lat))
            .put("Distance", km * 1000).put("ElevGain", gain).put("MaxAlt", maxAlt)

    /** Signs in a walker with two hikes (Hangzhou, Huangshan) and opens the Mine tab's achievements page. */
    private fun openAchievements(): AchievementFragment2 {
        val server = backend.server
        // The squares are Hangzhou at 119.9–120.4 E, 30.0–30.5 N, Huangshan at 117.9–118.4 E,
        // 29.9–30.4 N, and China at 73–123 E, 18–68 N.
        server.addBoundary(region("330100", "Hangzhou", "city", "cn-cities", 119.9, 30.0, 0.5))
        server.addBoundary(region("341000", "Huangshan", "city", "cn-cities", 117.9, 29.9, 0.5))
        server.addBoundary(region("CN", "China", "country", "countries", 73.0, 18.0, 50.0))
        val me = backend.signIn().getString("Id")
        // Each hike starts inside one city square: 120.15, 30.25 is in Hangzhou and 118.17, 30.13
        // in Huangshan, and both are inside China.
        server.addTrail(trail(me, "h1", "West Lake loop", "2024-05-02 08:10:00", 120.15, 30.25, 12, 800, 420))
        server.addTrail(trail(me, "h2", "Huangshan summit", "2023-10-01 06:00:00", 118.17, 30.13, 9, 1100, 1864))
        // another walker who climbed less but reached higher
        val other = server.newUser(JSONObject().put("Name", "Other")).getString("Id")
        // This walker gained 500 m against the signed-in walker's 1900 m, but reached 2000 m
        // against 1864 m.
        server.addTrail(trail(other, "o1", "Snow peak", "2024-01-01 09:00:00", 100.0, 28.0, 5, 500, 2000))

        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 3 holds a TrailFragment, and its binding's contentLayout opens the
        // achievements page.
        activity.setNavigationSel(3)
        idle()
        (activity.getTabFragment(3) as TrailFragment).binding!!.contentLayout.performClick()
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<AchievementFragment2>().single()
    }

    /**
     * Collects the text of every TextView under view, depth first, in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /**
     * Yields view itself first, then all its descendants depth first.
     */
    private fun descendants(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { descendants(it) } ?: emptySequence())

    /**
     * Parses the GeoJSON data of the named source in the explore map's style.
     */
    private fun sourceData(explore: ExploreFragment, id: String) = FeatureCollection.fromJson(
        explore.binding!!.mapView.getMapboxMap().getStyleDeprecated()!!.sources[id]!!["data"]!!.contents as String)

    @Test
    fun achievementsPageShowsTheBackendsStatsBadgesAndCities() {
        val page = openAchievements()
        // The page fills in asynchronously; waiting for the cities achievement, then a second of
        // looper time, lets the totals finish counting up.
        TestBackend.await { page.viewModel.state.value!!.achievements.any { it.id == "cities" } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val content = (page.binding as FragmentFootprintBinding).content
        val shown = texts(content)
        // totals (counted up), altitude and where, the share of climbers beaten, badges and cities
        assertTrue(shown.containsAll(listOf("21.0", "1900m", "1864m", "First Steps", "City Explorer", "Hangzhou", "Huangshan")))
        assertTrue(shown.contains(StringResources.format(2131755008, "Huangshan summit")))
        // The formatted string with 100 reflects that the only other walker gained 500 m, below
        // 1900.
        assertTrue(shown.contains(StringResources.format(2131755029, 100)))
        val peaks = descendants(content).filterIsInstance<ElevationBarChart>().single()
        // The elevation chart's value is the total gain of 1900, and its items are the view
        // model's peaks.
        assertEquals(1900, peaks.value)
        assertEquals(page.viewModel.peaks, peaks.items)
        val cities = descendants(content).filterIsInstance<ChartView>().single()
        assertEquals(listOf("Hangzhou", "Huangshan"), cities.cities.map { it.name })

        // a badge opens its sheet with the progress toward it
        descendants(content).first { it.hasOnClickListeners() && texts(it).contains("City Explorer") }.performClick()
        idle()
        val sheet = page.childFragmentManager.findFragmentByTag("AchievementSheet") as AchievementFragment
        assertTrue(texts(sheet.requireView()).contains("2 / 5 cities"))
    }

    @Test
    fun footprintMapDrawsTheVisitedRegionsFromTheirPackagesAndATapSelectsOne() {
        val page = openAchievements()
        TestBackend.await { page.viewModel.state.value!!.visitedCities.isNotEmpty() }
        (page.binding as FragmentFootprintBinding).content.children.single { it.hasOnClickListeners() }.performClick()
        idle()
        val explore = activity.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
        // The map loads its packages asynchronously, and READY is awaited before the regions are
        // read.
        TestBackend.await { explore.uiState.mapState == MapState.READY }

        val state = explore.uiState
        assertEquals(listOf("Hangzhou", "Huangshan"), state.cities.map { it.name })
        assertEquals(listOf("China"), state.countries.map { it.name })
        // Year sections run newest first: 2024 from the West Lake hike, then 2023 from the
        // Huangshan one.
        assertEquals(listOf(2024, 2023), state.yearSections.map { it.first })
        val drawn = sourceData(explore, "footprint-overview-source").features()!!
        assertEquals(listOf("330100", "341000"), drawn.map { it.getStringProperty("regionId") })
        val ring = (drawn[1].geometry() as com.mapbox.geojson.Polygon).coordinates()[0]
        // The drawn ring closes on its first corner, so the four corners give five longitudes:
        // 117.9, 118.4, 118.4, 117.9, 117.9.
        assertEquals(listOf(117.9, 118.4, 118.4, 117.9, 117.9), ring.map { it.longitude() })
        assertEquals("2 visited", explore.binding!!.statusText.text.toString())
        // the sheet lists the cities under the years of their first visit, with its day
        val list = explore.binding!!.regionList
        TestBackend.layout(list)
        // Rows alternate a year header and its city with the day of the first visit, so rows 1 and
        // 3 are the cities.
        assertEquals(listOf(listOf("2024"), listOf("Hangzhou", "2024-05-02"), listOf("2023"), listOf("Huangshan", "2023-10-01")),
            list.children.map { texts(it) }.toList())

        // a tap inside Huangshan selects it and outlines it
        val map = explore.binding!!.mapView.getMapboxMap()
        // The point 118.2, 30.1 lies inside the Huangshan square only, and is turned into screen
        // pixels for a down-and-up tap.
        val at = map.pixelForCoordinate(Point.fromLngLat(118.2, 30.1))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            explore.binding!!.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x.toFloat(), at.y.toFloat(), 0))
        }
        TestBackend.await { explore.uiState.selectedFeatures.features()!!.isNotEmpty() }
        assertEquals("341000", explore.uiState.selectedRegionId)
        assertEquals(listOf("341000"), sourceData(explore, "footprint-selected-source").features()!!.map { it.getStringProperty("regionId") })
        TestBackend.layout(list)
        // Rows 1 and 3 are Hangzhou and Huangshan, and only Huangshan's is selected; laying the
        // list out again refreshes the selection state.
        assertEquals(listOf(false, true), listOf(1, 3).map { list.getChildAt(it).isSelected })

        // a tapped row of the list selects its city
        list.getChildAt(1).performClick()
        TestBackend.await { explore.uiState.selectedRegionId == "330100" }
        TestBackend.layout(list)
        assertEquals(listOf(true, false), listOf(1, 3).map { list.getChildAt(it).isSelected })
        // and its icon tells it from the others
        val iconColour = { row: Int -> (list.getChildAt(row).findViewById<ImageView>(com.velvefen.hikely.R.id.icon).drawable as GradientDrawable).color!!.defaultColor }
        assertNotEquals(iconColour(1), iconColour(3))
    }

    @Test
    fun aPackageFailingItsChecksumIsRejectedAndTheLastGoodVersionStandsIn() {
        val page = openAchievements()
        TestBackend.await { page.viewModel.state.value!!.visitedCities.isNotEmpty() }
        // Each open adds a new ExploreFragment, so the last one is taken. LIST_ONLY is accepted
        // too, so the wait also ends if the map does not draw.
        fun openMap(): ExploreFragment {
            (page.binding as FragmentFootprintBinding).content.children.single { it.hasOnClickListeners() }.performClick()
            idle()
            val explore = activity.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().last()
            TestBackend.await { explore.uiState.mapState in setOf(MapState.READY, MapState.LIST_ONLY) }
            return explore
        }
        // Boundary packages are cached as .bin files under RegionBoundaries in the app's cache
        // dir: two at first, one for each of the cn-cities and countries packages.
        val cache = File(RuntimeEnvironment.getApplication().cacheDir, "RegionBoundaries")
        fun cachedVersions() = cache.walk().count { it.name.endsWith(".bin") }
        openMap()
        assertEquals(2, cachedVersions())

        // the cities' package is published again and damaged on its way: same size, other bytes
        backend.server.addBoundary(region("330100", "Hangzhou", "city", "cn-cities", 119.8, 30.0, 0.6))
        val version = backend.server.table("packages").single { it.getString("Id") == "cn-cities" }.getString("Version")
        // The byte three from the end is raised by one and the length is kept, so the damage shows
        // only in the content, not in the size.
        File(dir.root, "boundary/cn-cities/$version.trbd").apply { writeBytes(readBytes().also { it[it.size - 3] = (it[it.size - 3] + 1).toByte() }) }
        val stale = openMap()
        // the version before, kept, still draws the cities
        assertEquals(MapState.READY, stale.uiState.mapState)
        val hangzhou = stale.uiState.overviewFeatures.features()!!.single { it.getStringProperty("regionId") == "330100" }
        assertEquals(119.9, (hangzhou.geometry() as com.mapbox.geojson.Polygon).coordinates()[0][0].longitude(), 1e-9)
        assertEquals(2, cachedVersions())

        // two more versions arrive whole: the newest two are kept
        backend.server.addBoundary(region("330100", "Hangzhou", "city", "cn-cities", 119.7, 30.0, 0.7))
        openMap()
        backend.server.addBoundary(region("330100", "Hangzhou", "city", "cn-cities", 119.6, 30.0, 0.8))
        val fresh = openMap()
        val latest = fresh.uiState.overviewFeatures.features()!!.single { it.getStringProperty("regionId") == "330100" }
        assertEquals(119.6, (latest.geometry() as com.mapbox.geojson.Polygon).coordinates()[0][0].longitude(), 1e-9)
        // After two more whole versions, Hangzhou starts at 119.6, the newest. Three files remain:
        // the two newest of cn-cities and the one of countries.
        assertEquals(3, cachedVersions())
    }
}
