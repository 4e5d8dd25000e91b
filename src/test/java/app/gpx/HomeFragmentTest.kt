/*
 * Drives the home tab of MainActivity against a TestBackend seeded with twelve trails, measured
 * from a saved last position. The test checks the nearby list's first page of ten, the second page
 * that scrolling fetches, and the lake category tab's filtered list. It also checks that tapping a
 * card opens TrailDetailFragment for that trail's id. Before reading an adapter, each check first
 * waits with TestBackend.await until the list's loader reports the expected page number.
 */
package app.gpx

import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import app.location2.SharedPrefs
import app.map.search.TrailListFragment
import app.model.Trail
import app.trail.TrailDetailFragment
import backend.TestBackend
import com.google.android.material.tabs.TabLayout
import com.velvefen.hikely.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()
    /**
     * Kept in a field so stop shuts the server down even when an assertion fails midway.
     */
    private var backend: TestBackend? = null

    @After
    fun stop() {
        backend?.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads titles straight from the list fragment's adapter, in display order.
     */
    private fun titles(page: TrailListFragment) = (page.adapter.items as List<*>).map { (it as Trail).title }

    @Test
    fun categoryTabsPageTrailsNearTheLastPositionAndACardOpensTheTrail() {
        val backend = TestBackend(dir.root).also { this.backend = it }
        // 12 trails north of the last position, trail n at n km; every third one by a lake
        for (n in 1..12) {
            // StartGps lists longitude before latitude, so every trail shares the last position's
            // longitude and differs only in latitude.
            backend.server.addTrail(JSONObject().put("Id", "t$n").put("Title", "Trail $n").put("Start", "2024-01-%02d".format(n))
                .put("StartGps", JSONArray().put(120.15).put(30.25 + n * 0.009))
                .put("Tags", JSONArray().put(if (n % 3 == 0) "lake" else "forest")))
        }
        // The last position is saved before the activity is built and lies due south of all twelve
        // trails.
        SharedPrefs.putDouble("LAST_POS_LAT", 30.25)
        SharedPrefs.putDouble("LAST_POS_LON", 120.15)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = activity.getTabFragment(0) as HomeFragment
        val pager = home.binding!!.third as ViewPager2
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so f0 is
        // the first category page and f4 the fifth.
        val nearby = home.childFragmentManager.findFragmentByTag("f0") as TrailListFragment
        TestBackend.await { nearby.loader!!.pageNo == 1 }
        // Ten trails on the first page, nearest first, leave trails 11 and 12 for the next page.
        assertEquals((1..10).map { "Trail $it" }, titles(nearby))

        // scrolling to the end loads the next and last page
        TestBackend.layout(nearby.binding!!.recyclerView)
        // Row 9 is the last loaded row; reaching it must fetch the next page, and the layouts
        // around the scroll give the list rows to reach.
        nearby.binding!!.recyclerView.scrollToPosition(9)
        TestBackend.layout(nearby.binding!!.recyclerView)
        TestBackend.await { nearby.loader!!.pageNo == 2 }
        assertEquals((1..12).map { "Trail $it" }, titles(nearby))
        // Twelve trails fill only part of a second page, so the loader reports no more.
        assertEquals(false, nearby.loader!!.hasMore)

        val tabs = home.binding!!.second as TabLayout
        assertEquals("New", tabs.getTabAt(1)!!.text.toString())
        tabs.getTabAt(4)!!.select()
        idle()
        assertEquals(4, pager.currentItem)
        val lake = home.childFragmentManager.findFragmentByTag("f4") as TrailListFragment
        TestBackend.await { lake.loader!!.pageNo == 1 }
        assertEquals(listOf("Trail 3", "Trail 6", "Trail 9", "Trail 12"), titles(lake))

        TestBackend.layout(lake.binding!!.recyclerView)
        // Row 1 of the lake list is Trail 6, hence t6 below; the list is laid out first so the
        // holder exists.
        lake.binding!!.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
        assertEquals("t6", detail.requireArguments().getString("param-id"))
    }
}
