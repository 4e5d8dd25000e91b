/*
 * Drives the Mine tab (TrailFragment) and the Trails tab of MainActivity against a TestBackend,
 * plus GpxImportActivity for files opened from outside. The Mine tab's pager has one page per
 * ImportSource. titles reads a page's list from the pager adapter, while openRow moves to a page,
 * lays out its nested lists and taps a row to open TrailDetailFragment. Every activity built is
 * recorded in screens and torn down before the backend stops, so no page from one test keeps
 * listening to the shared stores in the next.
 */
package app.gpx

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.boundary.CallbackExecutor
import app.boundary.TrailStore
import app.map.search.TrailAdapter
import app.model.Trail
import app.trail.TrailDetailFragment
import backend.TestBackend
import com.velvefen.hikely.GpxImportActivity
import com.velvefen.hikely.MainActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TrailFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()
    /**
     * Created fresh for each test in start, on a new temporary folder.
     */
    private lateinit var backend: TestBackend
    /** The screens a test opened: closed after it, so that their pages stop hearing the process-wide stores. */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        backend = TestBackend(dir.root)
    }

    @After
    fun stop() {
        // Each screen goes through pause, stop and destroy, in lifecycle order, before the backend
        // shuts down.
        screens.forEach { it.pause().stop().destroy() }
        backend.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openMineTab(): TrailFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens.add(it) }.get()
        // Navigation index 3 is the Mine tab.
        activity.setNavigationSel(3)
        idle()
        return activity.getTabFragment(3) as TrailFragment
    }

    /**
     * A page whose list is not loaded yet reads as empty.
     */
    private fun titles(tab: TrailFragment, source: ImportSource) = tab.pagerAdapter.tabLists[source].orEmpty().map { it.title }

    /** Shows page [source] of the tab and taps its row [index]; returns the detail page that opened. */
    private fun openRow(tab: TrailFragment, source: ImportSource, index: Int): TrailDetailFragment {
        // Jumps without smooth scroll so the page is current as soon as the looper idles.
        tab.binding!!.viewPager.setCurrentItem(source.ordinal, false)
        idle()
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child; each page's holder
        // is a TrailListHolder whose binding.second is the trail list.
        val pages = tab.binding!!.viewPager.getChildAt(0) as RecyclerView
        TestBackend.layout(tab.binding!!.viewPager)
        val holder = pages.findViewHolderForAdapterPosition(source.ordinal) as TrailListHolder
        val list = holder.binding.second as RecyclerView
        TestBackend.layout(list)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
        // last picks the newest detail page if earlier ones are still held by the fragment
        // manager.
        return tab.requireActivity().supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().last()
    }

    @Test
    fun profileHeaderAndMyCloudTrails() {
        // The profile's name and counts are what the header must show, in that order.
        val me = backend.signIn(JSONObject().put("Name", "Walker").put("FollowerCnt", 3).put("FansCnt", 5).put("TrailCnt", 2))
        backend.server.addTrail(JSONObject().put("Id", "c1").put("Title", "My ridge").put("UserId", me.getString("Id")).put("Src", 1))
        backend.server.addTrail(JSONObject().put("Id", "c2").put("Title", "My lake").put("UserId", me.getString("Id")).put("Src", 1))
        // Only c1 and c2 belong to the signed-in user, so o1 must not appear on the cloud page.
        backend.server.addTrail(JSONObject().put("Id", "o1").put("Title", "Not mine").put("UserId", "someone").put("Src", 1))

        val tab = openMineTab()
        val b = tab.binding!!
        assertEquals(View.GONE, b.loginPanel.loginLayout.visibility)
        assertEquals(listOf("Walker", "3", "5", "2"), listOf(b.nameText, b.followerText, b.fansText, b.trailCountText).map { it.text.toString() })
        // Cloud trails arrive later; the test waits until both are listed.
        TestBackend.await { titles(tab, ImportSource.CLOUD).size == 2 }
        assertEquals(listOf("My ridge", "My lake"), titles(tab, ImportSource.CLOUD))

        // Row 1 is My lake, so the detail page gets c2.
        val detail = openRow(tab, ImportSource.CLOUD, 1)
        assertEquals("c2", detail.requireArguments().getString("param-id"))
    }
    /**
     * Writes two points 0.005 degrees apart in latitude and ten minutes apart in time, under the
     * given track name.
     */
    private fun gpx(name: String, title: String) = dir.newFile(name).apply {
        writeText("""<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>$title</name><trkseg>
            <trkpt lat="46.000" lon="8.000"><ele>900</ele><time>2024-06-01T08:00:00Z</time></trkpt>
            <trkpt lat="46.005" lon="8.000"><ele>950</ele><time>2024-06-01T08:10:00Z</time></trkpt>
            </trkseg></trk></gpx>""")
    }

    @Test
    fun filesImportedFromTheTabsPickerAndFromOutsideShowInImportsAndOpen() {
        backend.signIn()
        // a KML file opened with the app from elsewhere: an untimed line, then a timed track
        val kml = dir.newFile("lakes.kml").apply {
            writeText("""<kml xmlns:gx="http://www.google.com/kml/ext/2.2"><Document><name>Outside lakes</name><Placemark><LineString>
                <coordinates>8.1,46.1,900 8.2,46.2,950</coordinates></LineString></Placemark>
                <Placemark><gx:Track><when>2024-06-01T08:00:00Z</when><when>2024-06-01T08:10:00Z</when>
                <gx:coord>8.3 46.3 960</gx:coord><gx:coord>8.4 46.4 970</gx:coord></gx:Track></Placemark></Document></kml>""")
        }
        // ACTION_VIEW with a file Uri, as another app would send it; setup takes the activity
        // through its start, where the import runs.
        val outside = Robolectric.buildActivity(GpxImportActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(kml))).setup()
        screens.add(outside)
        // Only the gx:Track is timed, and its two whens are ten minutes apart, so the total time
        // is 600.
        assertEquals(600, TrailStore.getTrailList().single { it.title == "Outside lakes" }.totalTime)
        // turning the screen does not import the file again
        val toasts = ShadowToast.shownToastCount()
        // recreate rebuilds the activity as a rotation would; an unchanged toast count shows no
        // second import.
        outside.recreate()
        assertEquals(toasts, ShadowToast.shownToastCount())

        val tab = openMineTab()
        assertEquals(true, titles(tab, ImportSource.IMPORT).contains("Outside lakes"))
        // the tab's own import: the system's document picker, then the file picked
        tab.binding!!.editButton.performClick()
        val activity = shadowOf(tab.requireActivity())
        // editButton must start the system document picker for a result.
        val picker = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The picker's answer is delivered as an OK result whose data is the Uri of a fresh GPX
        // file.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(gpx("walk.gpx", "Picked walk"))))
        TestBackend.await { titles(tab, ImportSource.IMPORT).contains("Picked walk") }
        // Picked files land on the import page only, not the local one.
        assertEquals(false, titles(tab, ImportSource.LOCAL).contains("Picked walk"))

        // Opens each imported trail by its current row index, checks the detail page carries that
        // trail, then pops back before the next.
        for (title in listOf("Picked walk", "Outside lakes")) {
            val detail = openRow(tab, ImportSource.IMPORT, titles(tab, ImportSource.IMPORT).indexOf(title))
            assertEquals(title, detail.trail!!.title)
            tab.requireActivity().supportFragmentManager.popBackStackImmediate()
            idle()
        }
    }

    @Test
    fun theBannerOffersAnUnfinishedRecordingAndSavesItToLocal() {
        backend.signIn()
        val recording = Trail().apply {
            // The hash includes System.nanoTime, so each run's recording gets its own key.
            title = "Morning walk by the lake"; hash = "unfinished-" + System.nanoTime(); distance = 1500.0
            coordinates = listOf(app.model.GeoPoint(46.0, 8.0), app.model.GeoPoint(46.01, 8.0))
        }
        // stored as the recording stores it; the store reads it back at the app's next start
        TrailStore.saveUnfinishedTrail(recording)
        TrailStore.unfinishedTrail = recording

        val tab = openMineTab()
        val b = tab.binding!!
        assertEquals(View.VISIBLE, b.infoContainer.visibility)
        // The banner text is the title cut to its first ten characters, "Morning wa", then the
        // distance and moving-time texts joined by middle dots.
        assertEquals("Morning wa · ${recording.distanceText} · ${recording.getMoveTimeText()}", b.headerText.text.toString())
        // shareButton saves the recording: the banner hides, the store's unfinished trail is
        // cleared and the title appears on the local page.
        b.shareButton.performClick()
        idle()
        assertEquals(View.GONE, b.infoContainer.visibility)
        assertEquals(null, TrailStore.unfinishedTrail)
        assertEquals(true, titles(tab, ImportSource.LOCAL).contains("Morning walk by the lake"))
    }

    @Test
    fun signedOutBothTabsShowTheSignInPanel() {
        // loggedIn is set false before the activity exists, so both tabs start signed out.
        CallbackExecutor.loggedIn.value = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens.add(it) }.get()
        activity.setNavigationSel(2)
        idle()
        val trails = activity.getTabFragment(2) as TrailsFragment
        assertEquals(View.VISIBLE, trails.binding!!.toolbar.loginLayout.visibility)
        // Signed out, the Trails tab shows its login layout and hides its pager, and the Mine tab
        // does the same with its coordinator layout.
        assertEquals(View.GONE, trails.binding!!.pager.visibility)
        activity.setNavigationSel(3)
        idle()
        val mine = activity.getTabFragment(3) as TrailFragment
        assertEquals(View.VISIBLE, mine.binding!!.loginPanel.loginLayout.visibility)
        assertEquals(View.GONE, mine.binding!!.coordinatorLayout.visibility)
    }
}
