/*
 * Drives the trails tab of the main activity under Robolectric against a local test backend whose
 * tables each test seeds. It covers the user's lists page, the offline maps page, creating and
 * editing a list, a list's trail page, and the trail page's list picker. Every test signs in
 * through signIn, which also resets the process-wide TrailListViewModel. It then writes rows into
 * backend.server tables, saves them, and opens the tab with openTrailsTab, which records the
 * activity controller in screens. Results arrive asynchronously, so tests poll with
 * TestBackend.await and drain the main looper with idle before asserting. stop waits out any
 * pending list load, destroys every opened screen, and only then shuts the backend down.
 */
package app.gpx

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import app.boundary.OfflineTrailManager
import app.map.search.CardItemViewHolder
import app.map.search.CardViewHolder
import app.map.search.HostFragment
import app.model.GeoPoint
import app.model.Trail
import app.trail.TrailDetailFragment
import app.trail2.ListEditFragment
import com.velvefen.hikely.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import app.map.search.MyTrailsFragment
import app.map.search.TrailListViewModel
import app.model.TrailList
import app.trail2.ActionDialogFragment
import backend.TestBackend
import com.velvefen.hikely.MainActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class TrailsFragmentTest {
    /**
     * A fresh folder for each test, used as the backend's data root, so no stored table outlives a
     * test.
     */
    @get:Rule
    val dir = TemporaryFolder()
    /**
     * Built anew in start from dir.root, so each test gets its own server and tables.
     */
    private lateinit var backend: TestBackend
    /** The screens a test opened: closed after it, so that their pages stop hearing the process-wide stores. */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        backend = TestBackend(dir.root)
    }

    /** Signs in; the lists' view model is process-wide, so what other tests' pages loaded on the sign-in is dropped. */
    private fun signIn(): JSONObject {
        val me = backend.signIn()
        idle()
        val lists = TrailListViewModel.instance
        // a load that another test left unanswered never ends
        runCatching { TestBackend.await { lists.loadingLive.value != true } }
        // Forced false even when the wait above timed out, so later awaits on loadingLive are not
        // held by a load that will never answer.
        lists.loadingLive.value = false
        // loaded and trails are cleared so this test's page loads its lists from nothing;
        // visibleTrails is pointed at the same empty list.
        lists.loaded = false
        lists.trails = emptyList()
        lists.visibleTrails = lists.trails
        return me
    }

    @After
    fun stop() {
        // a load of the lists still under way ends before its server goes
        TestBackend.await { TrailListViewModel.instance.loadingLive.value != true }
        // Lifecycle order matters here: each screen is paused, stopped and destroyed before the
        // backend it talks to goes away.
        screens.forEach { it.pause().stop().destroy() }
        backend.shutdown()
    }

    /**
     * Robolectric's main looper is paused, so posted work such as fragment transactions and UI
     * callbacks only runs when this drains it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openTrailsTab(): TrailsFragment {
        // setup() carries the activity through create, start and resume; the controller is kept so
        // stop can destroy it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens.add(it) }.get()
        // Navigation index 2 is the trails tab; idle lets its fragment be created before it is
        // looked up, and the cast throws if another fragment sits there.
        activity.setNavigationSel(2)
        idle()
        return activity.getTabFragment(2) as TrailsFragment
    }

    /**
     * Every adapter item is cast to TrailList, so a row of another type fails the test with a
     * ClassCastException.
     */
    private fun titles(page: MyTrailsFragment) = page.listAdapter.items.map { (it as TrailList).title }

    /** The words a row shows, in order: its texts that are not empty. */
    private fun words(row: Any?) = (row as ViewGroup).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
        .filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    @Test
    fun myListsShowWithTheFavouritesCountAndALongPressDeletesOne() {
        // Seeds two of the user's own lists, each holding t1. It also adds the favourites list,
        // whose id is the user's id plus _fav and which holds three trails, and one list owned by
        // someone else.
        val me = signIn()
        val lists = backend.server.table("lists")
        for ((id, title) in listOf("l1" to "Weekend", "l2" to "Lakes")) {
            lists.add(JSONObject().put("Id", id).put("UserId", me.getString("Id")).put("Title", title).put("Privacy", 2).put("Items", JSONArray().put("t1")))
        }
        lists.add(JSONObject().put("Id", me.getString("Id") + "_fav").put("UserId", me.getString("Id")).put("Title", "Favorites")
            .put("Description", me.getString("Id") + "_fav").put("Items", JSONArray().put("t1").put("t2").put("t3")))
        lists.add(JSONObject().put("Id", "other").put("UserId", "someone").put("Title", "Not mine"))
        // Until the table is saved, the server does not serve the rows added above.
        backend.server.save("lists")

        val tab = openTrailsTab()
        val page = tab.childFragmentManager.findFragmentByTag("f0") as MyTrailsFragment
        // Only l1 and l2 become rows: the favourites list is shown in its own layout and the other
        // user's list not at all, so the count is 2.
        TestBackend.await { page.listAdapter.items.size == 2 }
        assertEquals(listOf("Weekend", "Lakes"), titles(page))
        // Only the digits are kept, so the check holds whatever words surround the count of 3.
        assertEquals("3", page.binding!!.favoritesCountText.text.toString().filter { it.isDigit() })
        // the row says it is the favourites
        assertEquals(listOf("Favorites", "3 trails"), words(page.binding!!.favoritesLayout))

        val recycler = page.binding!!.recyclerView
        // Lays the recycler out so that view holders exist for findViewHolderForAdapterPosition.
        TestBackend.layout(recycler)
        // A long press on row 0, Weekend, opens the row's popup menu; menu item 1 is delete, which
        // opens a confirmation sheet.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        idle()
        val sheet = page.childFragmentManager.findFragmentByTag("CommonAlertSheet") as ActionDialogFragment
        // the sheet's buttons: OK, then delete
        ((sheet.binding!!.first as ViewGroup).getChildAt(1)).performClick()
        // After the delete only Lakes is left on the page.
        TestBackend.await { page.listAdapter.items.size == 1 }
        assertEquals(listOf("Lakes"), titles(page))
        // On the server l1 is gone, and the remaining rows keep their insertion order.
        assertEquals(listOf("l2", me.getString("Id") + "_fav", "other"), backend.server.table("lists").map { it.getString("Id") })
    }
    /**
     * Depth-first search of the view tree: it returns the first Button whose text equals the given
     * text, or null when none matches.
     */
    private fun button(root: View, text: String): View? = when {
        root is Button && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { button(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun offlinePageListsTheDownloadedMapsAndRemovesOne() {
        signIn()
        // Clears the process-wide offline manager so no download from another test is listed.
        OfflineTrailManager.instance = null
        val trail = Trail().apply {
            id = "t1"; title = "Lakeside loop"; distance = 2500.0
            coordinates = listOf(GeoPoint(30.25, 120.15), GeoPoint(30.26, 120.16))
        }
        val tab = openTrailsTab()
        // a download as the trail's page starts one
        OfflineTrailManager.startDownload(tab.pageTracker, trail) {}
        idle()
        // Page 1 of the pager is the offline maps page, tagged f1 by the pager.
        tab.binding!!.pager.currentItem = 1
        idle()
        val page = tab.childFragmentManager.findFragmentByTag("f1") as HostFragment
        TestBackend.await { page.offlineAdapter.items.size == 1 }
        // The HostFragment's second view is the recycler of downloaded maps.
        val recycler = page.binding!!.second as RecyclerView
        TestBackend.layout(recycler)
        val card = recycler.findViewHolderForAdapterPosition(0) as CardItemViewHolder
        assertEquals("Lakeside loop", card.binding.title.text.toString())
        // The first view is hidden while a map is listed and shown once the list is empty, as the
        // end of this test checks.
        assertEquals(View.GONE, page.binding!!.first.visibility)

        // The card's more button opens a popup; menu item 0 starts the removal, which asks for
        // confirmation in a dialog.
        card.binding.more.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm button is found by its string resource; if it is missing, the !! fails the
        // test.
        button(dialog.window!!.decorView, RuntimeEnvironment.getApplication().getString(R.string.offline_map_delete_confirm))!!.performClick()
        TestBackend.await { page.offlineAdapter.items.isEmpty() }
        assertEquals(View.VISIBLE, page.binding!!.first.visibility)
    }
    @Test
    fun createAListThenEditItAndAnEmptyTitleIsRefused() {
        val me = signIn()
        val tab = openTrailsTab()
        val page = tab.childFragmentManager.findFragmentByTag("f0") as MyTrailsFragment
        // Waits until the lists have loaded once, so the page is past its first load before the
        // editor is opened.
        TestBackend.await { TrailListViewModel.instance.loaded }
        val activity = tab.requireActivity()

        // The action layout opens the editor on the activity's fragment manager under the tag
        // CreateListFragment.
        page.binding!!.actionLayout.performClick()
        idle()
        var editor = activity.supportFragmentManager.findFragmentByTag("CreateListFragment") as ListEditFragment
        // Saving with an empty title is refused: the editor stays open and its title field shows
        // the empty-title error.
        editor.binding!!.saveButton.performClick()
        idle()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.trail_list_title_empty), editor.binding!!.titleInput.error.toString())
        editor.binding!!.titleInput.setText("Autumn hikes")
        editor.binding!!.descriptionInput.setText("red leaves")
        // Spinner position 1 is stored as Privacy 0, as the assertion below shows; in the edit,
        // position 0 is stored as Privacy 2.
        editor.binding!!.spinner.setSelection(1)
        idle()
        editor.binding!!.saveButton.performClick()
        TestBackend.await { page.listAdapter.items.size == 1 }
        val stored = backend.server.table("lists").single()
        assertEquals(listOf(me.getString("Id"), "Autumn hikes", "red leaves", 0),
            listOf(stored.getString("UserId"), stored.getString("Title"), stored.getString("Description"), stored.getInt("Privacy")))
        // After a successful save the editor is removed from the fragment manager.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("CreateListFragment"))

        // the row's menu: edit, prefilled with the list
        val recycler = page.binding!!.recyclerView
        TestBackend.layout(recycler)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Menu item 0 of a row's popup is edit, which reopens the same editor filled with the
        // list.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        idle()
        editor = activity.supportFragmentManager.findFragmentByTag("CreateListFragment") as ListEditFragment
        assertEquals("Autumn hikes", editor.binding!!.titleInput.text.toString())
        // The stored Privacy 0 is shown again as spinner position 1.
        assertEquals(1, editor.binding!!.spinner.selectedItemPosition)
        editor.binding!!.titleInput.setText("Autumn walks")
        editor.binding!!.spinner.setSelection(0)
        idle()
        editor.binding!!.saveButton.performClick()
        TestBackend.await { titles(page) == listOf("Autumn walks") }
        assertEquals(2, backend.server.table("lists").single().getInt("Privacy"))
    }
    @Test
    fun aListShowsItsTrailsAndARowOpensTheTrail() {
        val me = signIn()
        // Twelve trails, t1 to t12, are stored on the server.
        for (n in 1..12) backend.server.addTrail(JSONObject().put("Id", "t$n").put("Title", "Trail $n"))
        // The list holds them in the order t12 down to t1, so the page's order shows that it
        // follows the list's Items.
        backend.server.table("lists").add(JSONObject().put("Id", "l1").put("UserId", me.getString("Id")).put("Title", "Lakes")
            .put("Privacy", 0).put("Items", JSONArray((12 downTo 1).map { "t$it" })))
        backend.server.save("lists")

        val tab = openTrailsTab()
        val page = tab.childFragmentManager.findFragmentByTag("f0") as MyTrailsFragment
        TestBackend.await { page.listAdapter.items.size == 1 }
        val recycler = page.binding!!.recyclerView
        TestBackend.layout(recycler)
        // A plain click on a list row opens that list's TrailListFragment on the activity's
        // fragment manager.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val manager = tab.requireActivity().supportFragmentManager
        val listPage = manager.fragments.filterIsInstance<app.trail.TrailListFragment>().single()
        assertEquals("Lakes", listPage.pageTitle)
        TestBackend.await { (listPage.mListAdapter.dataset as List<*>).size == 12 }
        assertEquals((12 downTo 1).map { "Trail $it" }, (listPage.mListAdapter.dataset as List<*>).map { (it as Trail).title })

        // scrolled to its end, the last row opens its trail
        val rows = listPage.binding!!.recyclerView
        TestBackend.layout(rows)
        // Scrolling to the last position and laying out again binds row 11, which is t1 given the
        // list's order.
        rows.scrollToPosition(11)
        TestBackend.layout(rows)
        (rows.findViewHolderForAdapterPosition(11) as CardViewHolder).binding.actionLayout.performClick()
        idle()
        val detail = manager.fragments.filterIsInstance<TrailDetailFragment>().single()
        // The detail page opened for the row carries the trail id t1 under param-id.
        assertEquals("t1", detail.requireArguments().getString("param-id"))
    }
    @Test
    fun theTrailPagesListPickerPutsTheTrailInFavouritesAndTakesItOutOfAList() {
        val me = signIn()
        backend.server.addTrail(JSONObject().put("Id", "t1").put("Title", "Lakeside loop"))
        // The user has one list, Weekend, that holds t1, and no favourites list yet.
        backend.server.table("lists").add(JSONObject().put("Id", "l1").put("UserId", me.getString("Id")).put("Title", "Weekend")
            .put("Privacy", 2).put("Items", JSONArray().put("t1")))
        backend.server.save("lists")
        val tab = openTrailsTab()
        val page = tab.childFragmentManager.findFragmentByTag("f0") as MyTrailsFragment
        TestBackend.await { page.listAdapter.items.size == 1 }
        TestBackend.layout(page.binding!!.recyclerView)
        page.binding!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val manager = tab.requireActivity().supportFragmentManager
        val listPage = manager.fragments.filterIsInstance<app.trail.TrailListFragment>().single()
        TestBackend.await { (listPage.mListAdapter.dataset as List<*>).size == 1 }
        TestBackend.layout(listPage.binding!!.recyclerView)
        (listPage.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as CardViewHolder).binding.actionLayout.performClick()
        idle()
        val detail = manager.fragments.filterIsInstance<TrailDetailFragment>().single()

        // The detail page's menu button opens the list picker under the tag AddToListFragment; it
        // is app.trail2's TrailDetailFragment, not the app.trail class above.
        detail.menuButton!!.performClick()
        idle()
        val picker = manager.findFragmentByTag("AddToListFragment") as app.trail2.TrailDetailFragment
        val rows = picker.binding!!.fourthItem as RecyclerView
        // The picker's adapter holds only the user's lists: one row, Weekend. Favourites has its
        // own check box, firstItem.
        TestBackend.await { picker.adapter.itemCount == 1 }
        TestBackend.layout(rows)
        val favourite = picker.binding!!.firstItem as CheckBox
        // No favourites list exists on the server, so it is unchecked and shows 0 trails.
        assertEquals(false, favourite.isChecked)
        assertEquals(listOf("Favorites", "0 trails"), words(picker.binding!!.itemList))
        val weekend = rows.findViewHolderForAdapterPosition(0)!!.itemView
        // Weekend holds t1, so its row starts checked.
        assertEquals(true, weekend.findViewById<CheckBox>(R.id.list_select_check).isChecked)
        // The two clicks flip both choices: t1 goes into favourites and out of Weekend. secondItem
        // then applies them.
        favourite.performClick()
        weekend.performClick()
        (picker.binding!!.secondItem as Button).performClick()
        val favId = me.getString("Id") + "_fav"
        fun items(id: String) = backend.server.table("lists").firstOrNull { it.getString("Id") == id }?.optJSONArray("Items")?.toString()
        // The favourites list, absent before, now exists on the server with t1, and l1's Items is
        // empty.
        TestBackend.await { items(favId) == "[\"t1\"]" && items("l1") == "[]" }
        // the lists load again: my lists' counts and the favourites'
        TestBackend.await { TrailListViewModel.instance.findFavoriteId() == 1 && TrailListViewModel.instance.trails.single { it.id == "l1" }.count == 0 }
    }
}
