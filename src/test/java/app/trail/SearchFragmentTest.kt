/*
 * Tests the search page opened from the Home tab's search box. Each test starts with an empty
 * search history and a last position in China, which sets the region chip's default. submit types
 * a query and fires the keyboard's search action. results waits for loading to end and returns the
 * titles shown, and chip reads the filter chips by position. The first test runs a hot-word search
 * through sorting, region filtering and opening a result. The second checks how the history is
 * kept, folded and expanded.
 */
package app.trail

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.gpx.HomeFragment
import app.common.AppUtils
import app.location2.SharedPrefs
import backend.TestBackend
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend

    @Before
    fun start() {
        backend = TestBackend(dir.root)
        // Removing the stored history gives each test an empty one; the two saved coordinates are
        // the position the region chip starts from.
        SharedPrefs.remove("search_history_key")
        // the last position is in Hangzhou, China
        SharedPrefs.putDouble("LAST_POS_LAT", 30.25)
        SharedPrefs.putDouble("LAST_POS_LON", 120.15)
    }

    @After
    fun stop() = backend.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The search page, opened from the Home tab's search box. */
    private fun openSearch(): SearchFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        (activity.getTabFragment(0) as HomeFragment).binding!!.first.performClick()
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
    }

    private fun submit(search: SearchFragment, text: String) {
        search.binding!!.toolbar.searchInput.setText(text)
        // onEditorAction with IME_ACTION_SEARCH submits the text the way the keyboard's search key
        // does.
        search.binding!!.toolbar.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun results(search: SearchFragment): List<String> {
        TestBackend.await { !search.loading }
        return search.mResultAdapter.items.map { it.title }
    }

    /**
     * By the assertions below, chip 0 is the region, chip 2 sorts by Start and chip 3 by distance.
     */
    private fun chip(search: SearchFragment, i: Int) = search.binding!!.filtersContainer.getChildAt(i) as TextView

    @Test
    fun hotWordSearchSortsFiltersByRegionAndOpensAResult() {
        fun trail(id: String, title: String, co: Int, region: Int, distance: Int, start: String) = backend.server.addTrail(
            JSONObject().put("Id", id).put("Title", title).put("Co", co).put("Region", region).put("Distance", distance).put("Start", start))
        trail("west", "West Lake loop", 156, 330100, 9000, "2024-03-01")
        trail("tahoe", "Lake Tahoe rim", 840, 0, 20000, "2024-01-01")
        trail("dian", "Dian lake shore", 156, 530100, 4000, "2024-02-01")
        trail("xixi", "Xixi wetland", 156, 330100, 5000, "2024-04-01")
        // This trail matches "lake" only through its tag, not its title.
        backend.server.addTrail(JSONObject().put("Id", "tag").put("Title", "Reservoir path").put("Tags", JSONArray().put("lake"))
            .put("Co", 156).put("Region", 330100).put("Distance", 7000).put("Start", "2024-05-01"))
        // what others searched: "lake" twice, "wetland" once
        for ((i, q) in listOf("lake", "wetland", "Lake").withIndex()) {
            backend.server.table("searches").add(JSONObject().put("Query", q).put("Time", System.currentTimeMillis() - 3000 + i * 1000))
        }

        val search = openSearch()
        TestBackend.await { search.mHotwordsAdapter.itemCount == 2 }
        // Lays the list out so its view holders exist and can be read.
        TestBackend.layout(search.binding!!.listView)
        val hot = search.binding!!.listView.findViewHolderForAdapterPosition(0) as TrackPointViewHolder
        assertEquals("1. Lake", "${hot.numberText.text} ${hot.nameText.text}")

        hot.itemView.performClick()
        // title matches first
        assertEquals(listOf("West Lake loop", "Lake Tahoe rim", "Dian lake shore", "Reservoir path"), results(search))
        assertEquals(View.GONE, search.binding!!.detailScroll.visibility)

        assertEquals("Distance", chip(search, 3).text.toString())
        // The first tap sorts by distance, longest first: 20000, 9000, 7000, 4000. The second tap
        // reverses the order.
        chip(search, 3).performClick()
        assertEquals(listOf("Lake Tahoe rim", "West Lake loop", "Reservoir path", "Dian lake shore"), results(search))
        chip(search, 3).performClick()
        assertEquals(listOf("Dian lake shore", "Reservoir path", "West Lake loop", "Lake Tahoe rim"), results(search))
        // Chip 2 sorts by Start, latest first: Reservoir, West, Dian, Tahoe.
        chip(search, 2).performClick()
        assertEquals(listOf("Reservoir path", "West Lake loop", "Dian lake shore", "Lake Tahoe rim"), results(search))

        // the region chip: China is preselected by the last position; pick Zhejiang, then Hangzhou
        chip(search, 0).performClick()
        idle()
        val picker = search.childFragmentManager.findFragmentByTag("SearchRegionPickerSheet") as RegionPickerSheet
        val lists = picker.requireView()
        fun pick(list: Int, name: String) {
            val rows = lists.findViewById<ViewGroup>(list)
            (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.single { it.text == name }.performClick()
        }
        pick(R.id.province_list, "浙江省")
        pick(R.id.city_list, "杭州市")
        lists.findViewById<View>(R.id.region_all_button).performClick()
        idle()
        // Region 330100 keeps Reservoir and West, still in Start order; Tahoe (region 0) and Dian
        // (530100) drop out.
        assertEquals(listOf("Reservoir path", "West Lake loop"), results(search))
        assertEquals("杭州市", chip(search, 0).text.toString())
        // The history holds only the hot word that was tapped, stored as a JSON array.
        assertEquals("[\"Lake\"]", SharedPrefs.prefs.getString("search_history_key", null))

        TestBackend.layout(search.binding!!.gridView)
        // Grid position 1 is West Lake loop, the second result in that order, so the page opened
        // has id "west".
        search.binding!!.gridView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val detail = search.requireActivity().supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
        assertEquals("west", detail.requireArguments().getString("param-id"))
    }

    @Test
    fun historyKeepsTheLatest20NewestFirstFoldedToOneRowAndAnEmptyQueryDoesNotSearch() {
        val search = openSearch()
        // After 22 submissions the history keeps walk 22 down to walk 3, which is 20 entries.
        // Resubmitting walk 5 moves it to the front without dropping anything, so there are still
        // 20.
        for (i in 1..22) submit(search, "walk $i")
        submit(search, "walk 5")
        val expected = listOf("walk 5") + (22 downTo 3).map { "walk $it" }.filter { it != "walk 5" }
        assertEquals(expected, AppUtils.loadSearchHistory())

        // an empty query goes back to the hot words and history, searching nothing
        TestBackend.await { !search.loading }
        // A query of blanks returns the page to hot words and starts no load.
        submit(search, "  ")
        assertEquals(SearchFragment.HOTWORDS_MODE, search.mode)
        assertEquals(false, search.loading)
        val tags = search.binding!!.layoutHistoryTags
        assertEquals(expected, (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })

        TestBackend.layout(search.binding!!.root)
        idle()
        assertEquals(View.VISIBLE, search.binding!!.imageView.visibility)
        // folded to the first row, above the last tag
        assertEquals(true, tags.layoutParams.height in 1..tags.getChildAt(tags.childCount - 1).top)
        search.binding!!.imageView.performClick()
        // Tapping the toggle unfolds the tags to their full wrapped height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, tags.layoutParams.height)
    }
}
