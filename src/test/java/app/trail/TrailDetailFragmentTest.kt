/*
 * Tests a trail's detail page and the places it leads to. The trail helper builds a served trail
 * with a five-point track, and points is that track as the page reads it. openFromMapCard,
 * openLocal and the companion helpers open a page the way a user would and wait for its data. Each
 * test then checks one feature: the figures, chart, gallery and sunset window, the action button,
 * the full-screen track, the photo viewer, GPX export, navigation apps, deleting, and offline
 * maps. Every test creates its own backend, which stop shuts down afterwards.
 */
package app.trail

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.boundary.OfflineTrailManager
import app.boundary.TrackingController
import app.boundary.TrailStore
import app.geo.GpxHelper
import app.gpx.HomeFragment
import app.gpx.MyLocationFragment
import app.gpx.TrailFragment
import app.gpx.TrailListHolder
import app.model.GeoPoint
import app.map.search.TrailListFragment
import app.model.Trail
import app.navigate.NavigateActivityTest
import app.trail2.NavigationAppsFragment
import backend.TestBackend
import cards.ViewBindingCards
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.MainActivityTest
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R
import com.velvefen.ui.widget.ZoomableImageView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class TrailDetailFragmentTest {
    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend
    /**
     * The application context, used for the cache folder, the file provider and Robolectric's
     * activity checks.
     */
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = backend.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A stored trail of 5 points heading north from (30.25, 120.15), climbing 10 m a point, a minute apart. */
    private fun trail(id: String) = JSONObject().put("Id", id).put("Title", "Lake loop").put("Rating", 5)
        .put("Distance", 12345.0).put("ElevGain", 40.0).put("TotalTime", 3600)
        .put("StartGps", JSONArray().put(120.15).put(30.25))
        .put("Coordinates", JSONArray().apply {
            // The rows are scaled the way points reads them: 302500000 + 10000 i is latitude 30.25
            // + 0.001 i, 1201500000 is longitude 120.15, 10000 + 1000 i is 100 + 10 i m, and the
            // last value is a time in ms, 60 000 apart.
            for (i in 0 until 5) put(JSONArray().put(302500000L + i * 10000L).put(1201500000L).put(10000L + i * 1000L).put(1_700_000_000_000L + i * 60_000L))
        })

    private val points = List(5) { GeoPoint(30.25 + it * 0.001, 120.15, 100.0 + it * 10, 1_700_000_000_000L + it * 60_000L) }

    /**
     * [t] on the backend (owned by a new signed-in account when [signIn]), with [others] beside it;
     * its detail page opened from the Map tab's card, its track loaded.
     */
    private fun openFromMapCard(t: JSONObject, signIn: Boolean = false, others: List<JSONObject> = emptyList()): TrailDetailFragment {
        backend = TestBackend(dir.root)
        // Setting UserId from signIn makes the signed-in account the trail's owner, which the
        // delete and export menus use.
        if (signIn) t.put("UserId", backend.signIn().getString("Id"))
        (others + t).forEach { backend.server.addTrail(it) }
        // Opens a new map at t's start, (120.15, 30.25), where t's pin is.
        return openCard(mapOfTrails(), Point.fromLngLat(120.15, 30.25))
    }

    /** Taps the detail page's more button, then the menu item [title]; returns the titles the menu offered. */
    private fun menu(page: TrailDetailFragment, title: String?): List<String> {
        // shareButton opens the page's more menu as a popup.
        page.binding!!.shareButton.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val items = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
        // Calls the menu's click listener directly for the item with the given title; when the
        // title is null or absent nothing is clicked, and the call only lists the titles.
        items.firstOrNull { it.title.toString() == title }?.let { shadowOf(popup).onMenuItemClickListener.onMenuItemClick(it) }
        idle()
        return items.map { it.title.toString() }
    }

    @Test
    fun mapCardOpensTheBackendTrailWithItsTrackChartPhotosAndSunsetWindow() {
        val page = openFromMapCard(trail("tr1").put("Cover", "/res/cover/a.png")
            .put("Points", JSONArray().put(JSONObject().put("Id", "p1").put("Cover", "/res/photo/p1.jpg"))))
        val b = page.binding!!
        assertEquals("Lake loop", b.titleText.text.toString())
        // 12345 m is shown as 12.35 km.
        assertEquals("12.35 km", "${b.distanceValue.text} ${b.distanceUnit.text}")
        assertEquals("40", b.elevationGainValue.text.toString())
        // The points came from the track file that the trail's encrypted "Track" names
        assertEquals(points, page.trail!!.coordinates)
        val track = (b.trackMap.findViewById<MapView>(R.id.map_view).getMapboxMap().style!!.sources["track_source"]!!["data"]!!.contents as String)
        // GeoJSON lists longitude first; this is the last point, i = 4, at 30.25 + 0.004.
        assertTrue(track, track.contains("[120.15,30.254]"))
        // One chart entry per point, giving their elevations of 100 to 140 m.
        assertEquals(listOf(100f, 110f, 120f, 130f, 140f), page.lineChart.data!!.dataSets[0].entries.map { it.y })
        // The cover comes first, then each point's photo, both resolved against the backend's URL.
        assertEquals(listOf(backend.server.url("/res/cover/a.png"), backend.server.url("/res/photo/p1.jpg")), b.gallery.imageUrls)

        // Latest start: sunset at the trail's last point, less its hour and half an hour to spare
        val sun = app.geo.SunTimeCalculator.computeSunTimes(30.254, 120.15)
        val hhmm = java.time.format.DateTimeFormatter.ofPattern("HH:mm")
        assertEquals(View.VISIBLE, b.timeContainer.visibility)
        // 5400 s is an hour and a half: the trail's TotalTime of 3600 plus 1800 to spare.
        assertEquals(sun.sunset!!.minusSeconds(5400).format(hhmm), b.nowTimeText.text.toString())
        assertEquals(sun.sunset!!.format(hhmm), b.endTimeText.text.toString())
    }

    /** [mine], kept on the device, opened from the Mine tab's list of local trails. */
    private fun openLocal(activity: MainActivity, mine: Trail): TrailDetailFragment {
        // The trail is saved to the device's store, which the Mine tab lists.
        TrailStore.instance.saveTrail(mine)
        // Saved after it, so the page can't take the store's latest trail for it
        TrailStore.instance.saveTrail(Trail(title = "Evening walk", distance = 900.0))
        // Tab 3 is the Mine tab.
        activity.setNavigationSel(3)
        idle()
        val pager = (activity.getTabFragment(3) as TrailFragment).binding!!.viewPager
        // Lays out the pager so that its first page's holder, which wraps the list, is bound.
        TestBackend.layout(pager)
        val list = ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) as TrailListHolder).binding.second as RecyclerView
        // The row is found by hash rather than by position, because the other saved trail can sit
        // anywhere in the list.
        val row = (list.adapter as app.map.search.TrailAdapter).items.indexOfFirst { (it as Trail).hash == mine.hash }
        // Scrolling to the row binds it even when it starts off screen.
        list.scrollToPosition(row)
        TestBackend.layout(list)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
    }

    @Test
    fun aLocalTrailOfTheMineTabIsReadFromTheStore() {
        backend = TestBackend(dir.root)
        backend.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = openLocal(activity, Trail(title = "Morning walk", distance = 850.0, totalTime = 1200, coordinates = points.take(2)))
        assertEquals("Morning walk", page.binding!!.titleText.text.toString())
        // Under 1 km the distance is shown in metres.
        assertEquals("850 m", "${page.binding!!.distanceValue.text} ${page.binding!!.distanceUnit.text}")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The chart fills only after the delay above, with one entry for each of the two points.
        assertEquals(2, page.lineChart.data!!.dataSets[0].entries.size)
    }

    @Test
    fun theActionButtonNavigatesAPublishedTrailAndSavesOneKeptOnTheDevice() {
        backend = TestBackend(dir.root)
        backend.signIn()
        backend.server.addTrail(trail("tr1"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // openFromHome returns only when the action button is enabled, that is, when the track has
        // loaded.
        val published = openFromHome(activity).binding!!.actionButton
        assertEquals("Navigate", published.text.toString())
        published.performClick()
        idle()
        // the navigate screen, following the trail, and nothing else
        assertEquals(NavigateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A second nextStartedActivity of null shows that only the navigate screen was started.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("tr1", TrackingController.loadedTrail!!.id)
        NavigateActivityTest.clearRecording()

        // Closes the published trail's page before the local one is opened.
        activity.supportFragmentManager.popBackStackImmediate()
        val local = openLocal(activity, Trail(title = "Morning walk", coordinates = points.take(2))).binding!!.actionButton
        assertEquals("Save", local.text.toString())
        local.performClick()
        idle()
        // the trail form on it, to save or publish
        val form = activity.supportFragmentManager.fragments.filterIsInstance<TrailEditFragment>().single()
        assertEquals("Morning walk", form.trail.title)
        // Save opens the form inside the app and starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theTrackMapsFullScreenButtonOpensTheTrackPageWithItsFoldingMapAndPhotoStrip() {
        val page = openFromMapCard(trail("tr1").put("Points", JSONArray()
            .put(JSONObject().put("Id", "p1").put("Cover", "/res/photo/p1.jpg").put("Title", "Bridge").put("Loc", JSONArray().put(120.15).put(30.251)))
            .put(JSONObject().put("Id", "p2").put("Cover", "/res/photo/p2.jpg").put("Title", "Summit").put("Loc", JSONArray().put(120.15).put(30.254)))))
        page.binding!!.trackMap.findViewById<View>(R.id.btn_map_fullscreen).performClick()
        idle()
        val track = page.requireActivity().supportFragmentManager.fragments.filterIsInstance<TrackDetailFragment>().single()
        TestBackend.await { track.trail?.coordinates?.isNotEmpty() == true && track.lineChart.data != null }
        val b = track.binding!!
        // The track page shows the distance to one decimal, 12.3 km, where the detail page shows
        // 12.35.
        assertEquals("12.3 km", b.titleText.text.toString())
        // The card's two buttons stand whole in its 200 dp, beside the chart or the photo strip
        fun buttonsWhole() = listOf(b.favoriteButton, b.rateButton).forEach { assertTrue(it.text.toString(), it.height >= it.minHeight) }
        buttonsWhole()

        // Dragging the handle up folds the map away; dragging it down opens it again
        fun drag(dy: Float) = listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 500f + dy, MotionEvent.ACTION_UP to 500f + dy).forEach { (action, y) ->
            b.touchLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        }
        // Dragging 600 px up folds the map to a height of 0 and hides its container.
        drag(-600f)
        assertEquals(0, track.getCurrentHeight())
        assertEquals(View.GONE, b.mapContainer.visibility)
        drag(600f)
        assertEquals(com.bumptech.glide.e_2.k(200), track.getCurrentHeight())

        // A photo point tapped on the map shows the photo strip with that photo picked
        tap(b.trackMap.findViewById(R.id.map_view), Point.fromLngLat(120.15, 30.254))
        idle()
        assertEquals(View.VISIBLE, b.photoPanel.visibility)
        assertEquals("p2", track.selectedPhotoPoint!!.id)
        assertEquals(2, b.photoList.childCount)
        buttonsWhole()
        // The strip's first child is p1, so tapping it moves the selection to p1.
        b.photoList.getChildAt(0).performClick()
        assertEquals("p1", track.selectedPhotoPoint!!.id)
    }

    @Test
    fun aGalleryPhotoOpensFullScreenAndPagesToTheNext() {
        val page = openFromMapCard(trail("tr1").put("Cover", "/res/cover/a.png").put("Points", JSONArray()
            .put(JSONObject().put("Id", "p1").put("Cover", "/res/photo/p1.jpg"))))
        val pager = page.binding!!.gallery.getChildAt(0) as ViewPager2
        idle()
        // Lays out the gallery pager at 1080 by 600, so its first page, the cover, is bound.
        TestBackend.layout(pager, 1080, 600)
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()

        val viewer = page.childFragmentManager.findFragmentByTag("TrackPhotoViewerDialog") as PhotoViewerFragment
        val photos = viewer.requireView().findViewById<ViewPager2>(R.id.image_pager)
        TestBackend.layout(photos)
        // The two photos are the cover and p1, so the viewer opens on 1 / 2.
        assertEquals("1 / 2", viewer.requireView().findViewById<android.widget.TextView>(R.id.page_indicator).text.toString())
        assertTrue((photos.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.photoView) is ZoomableImageView)
        // A fake drag of -800 px swipes left to the next page, and one second of looper time lets
        // the pager settle.
        photos.beginFakeDrag()
        photos.fakeDragBy(-800f)
        photos.endFakeDrag()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(1, photos.currentItem)
        assertEquals("2 / 2", viewer.requireView().findViewById<android.widget.TextView>(R.id.page_indicator).text.toString())
    }

    @Test
    fun exportGpxSharesTheTrailsFileThatParsesBackToItsPoints() {
        // The trail is owned by the signed-in account.
        val page = openFromMapCard(trail("tr1"), signIn = true)
        menu(page, "Export GPX")

        // The share is wrapped in a chooser; its EXTRA_INTENT is the ACTION_SEND carrying the
        // file.
        val chooser = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("application/gpx+xml", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.velvefen.hikely.fileprovider", uri.authority)
        // The file is in the cache folder, named after the title with its space turned into an
        // underscore.
        val file = java.io.File(context.cacheDir, "Export - Lake_loop.gpx")
        assertEquals(androidx.core.content.FileProvider.getUriForFile(context, "com.velvefen.hikely.fileprovider", file), uri)
        // Parsing the exported file gives back exactly points, so the GPX keeps each point's
        // latitude, longitude, elevation and time.
        val back = file.inputStream().use { GpxHelper.parseGpx(file.name, it).trail!! }
        assertEquals(points, back.coordinates)
    }

    @Test
    fun navigateToTheStartSendsTheInstalledMapAppsIntentOrOffersAllWithoutOne() {
        val page = openFromMapCard(trail("tr1"))
        val activity = page.requireActivity()
        // Each call picks the menu item again and returns the app list of the new sheet.
        fun sheetApps(): LinearLayout {
            menu(page, "Navigate to the start")
            val sheet = activity.supportFragmentManager.findFragmentByTag("MapAppPickerSheet") as NavigationAppsFragment
            return sheet.requireView().findViewById(R.id.apps_container)
        }

        // None installed: all three are offered; a tap finds no app and the sheet stays
        shadowOf(activity).clearNextStartedActivities()
        // With checkActivities(true), Robolectric fails a start that no known activity resolves,
        // so none of the map apps can be opened.
        shadowOf(context).checkActivities(true)
        val all = sheetApps()
        // With no map app installed, all three are offered, and each card has been laid out.
        assertEquals(listOf("Amap", "Baidu Map", "Google Maps"), (0 until all.childCount).map { all.getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_app_title).text.toString() })
        assertTrue((0 until all.childCount).all { all.getChildAt(it).width > 0 })
        // The start fails, so nothing is recorded and the sheet stays open.
        all.getChildAt(2).findViewById<View>(R.id.card_app_option).performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("MapAppPickerSheet")!!.isAdded)
        // Once the system takes the intent, a finger on Google Maps' card sends it. Robolectric's
        // 470 dp screen shows the sheet's top part: the user drags it up first.
        shadowOf(context).checkActivities(false)
        ((activity.supportFragmentManager.findFragmentByTag("MapAppPickerSheet") as NavigationAppsFragment).dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        idle()
        MainActivityTest.tapOver(all.getChildAt(2).findViewById(R.id.card_app_option))
        assertEquals("com.google.android.apps.maps", shadowOf(activity).nextStartedActivity.`package`)
        assertNull(activity.supportFragmentManager.findFragmentByTag("MapAppPickerSheet"))

        // Once one map app is installed, only that one is offered.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.maps" })
        val installed = sheetApps()
        assertEquals(1, installed.childCount)
        installed.getChildAt(0).findViewById<View>(R.id.card_app_option).performClick()
        idle()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.apps.maps", sent.`package`)
        // StartGps holds [lon, lat] = [120.15, 30.25], and the query puts the latitude first,
        // 30.25,120.15; the space in the label is encoded as +.
        assertEquals("google.navigation:q=30.25,120.15&label=Trail+start", sent.dataString)
        assertNull(activity.supportFragmentManager.findFragmentByTag("MapAppPickerSheet"))
    }

    @Test
    fun itsOwnerDeletesATrailAfterConfirmingAndOthersAreNotOffered() {
        // Another owner's trail, with its pin 0.01° away from mine.
        val theirs = trail("theirs").put("UserId", "someone").put("StartGps", JSONArray().put(120.16).put(30.26))
        val page = openFromMapCard(trail("mine"), signIn = true, others = listOf(theirs))
        menu(page, "Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The page is removed once the delete has finished.
        TestBackend.await { !page.isAdded }
        // Only the trail owned by someone else is left on the server.
        assertEquals(listOf("theirs"), backend.server.trails.map { it.getString("Id") })

        // Someone else's trail has no delete
        assertFalse(menu(openCard(mapOfTrails(), Point.fromLngLat(120.16, 30.26)), null).contains("Delete"))
    }

    @Test
    fun anOfflineMapDownloadsWithProgressShowsAsOfflineAndIsRemovedFromTheOfflineList() {
        // Clears the manager's instance so that no download state carries over from an earlier
        // test.
        OfflineTrailManager.instance = null
        val page = openFromMapCard(trail("tr1"), signIn = true)
        val b = page.binding!!
        val progress = ArrayList<Int>()
        // Records the progress bar's value on every state change; observeForever needs no
        // lifecycle owner.
        OfflineTrailManager.getInstance().state.observeForever { progress.add(b.downloadProgress.progress) }
        b.downloadButton.performClick()
        TestBackend.await { OfflineTrailManager.getInstance().status == app.boundary.DownloadState.Downloaded }
        idle()
        // The last recorded value is 100, with at least one value between 1 and 99 on the way.
        assertTrue(progress.toString(), progress.last() == 100 && progress.any { it in 1..99 })
        assertFalse(b.downloadButton.isEnabled)
        assertEquals(View.GONE, b.progressOverlay.visibility)
        assertEquals(View.VISIBLE, b.bottomLayout.visibility)

        // The Trails tab's offline maps list has it, and its Delete removes the map
        val activity = page.requireActivity() as MainActivity
        // Going back closes the detail page before the Trails tab, tab 2, is opened.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.setNavigationSel(2)
        idle()
        val trails = activity.getTabFragment(2) as app.gpx.TrailsFragment
        // Page 1 of the Trails tab is the offline maps list; false skips the smooth scroll.
        trails.binding!!.pager.setCurrentItem(1, false)
        idle()
        val offline = trails.childFragmentManager.fragments.filterIsInstance<app.map.search.HostFragment>().single()
        val list = offline.binding!!.second as RecyclerView
        TestBackend.layout(list)
        // The offline region's id is the trail's id followed by _outdoor.
        assertEquals(listOf("tr1_outdoor"), offline.offlineAdapter.items.map { (it as app.boundary.OfflineTrailInfo).regionId })
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.offline_card_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The first item of the card's menu leads to a confirmation dialog.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        idle()
        // Collects every Button in the view tree, so the dialog's Delete can be found by its text.
        fun buttons(v: View): List<android.widget.Button> = if (v is android.widget.Button) listOf(v) else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else emptyList()
        buttons(ShadowDialog.getLatestDialog().window!!.decorView).single { it.text.toString() == "Delete" }.performClick()
        TestBackend.await { offline.offlineAdapter.items.isEmpty() }
        var region: Boolean? = null
        // The tile store answers through a callback, so region stays null until it replies;
        // isValue false means the region is gone.
        OfflineTrailManager.getInstance().tileStore.getTileRegion("tr1_outdoor") { region = it.isValue }
        TestBackend.await { region != null }
        assertEquals(false, region)
    }

    /** The way the tests open a trail's detail page: from the Map tab's card. */
    companion object {
        fun tap(mapView: MapView, at: Point) {
            // Sends a down and up pair at the pixel where the map draws the point.
            val pixel = mapView.getMapboxMap().pixelForCoordinate(at)
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pixel.x.toFloat(), pixel.y.toFloat(), 0))
            }
        }

        /** The app ([activity], else started anew) on its Map tab, which has searched its area (around the trails) for trails. */
        fun mapOfTrails(activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): MyLocationFragment {
            activity.setNavigationSel(1)
            shadowOf(Looper.getMainLooper()).idle()
            val map = activity.getTabFragment(1) as MyLocationFragment
            val mapView = map.binding!!.separator as MapView
            // Drags 50 px sideways across the map view before the camera is placed on the trails.
            for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f)) {
                mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
            }
            // Centres the map on the trails' start at zoom 12.
            mapView.getMapboxMap().setCamera(CameraOptions.Builder().center(Point.fromLngLat(120.15, 30.25)).zoom(12.0).build())
            // The secondary button searches the area shown on the map; the loop waits until that
            // search has returned trails.
            map.binding!!.secondaryButton.performClick()
            TestBackend.await { map.allTrails.isNotEmpty() }
            return map
        }

        /** The Home tab's Nearby list once its first page shows, laid out. */
        fun nearbyList(activity: MainActivity): RecyclerView {
            shadowOf(Looper.getMainLooper()).idle()
            // ViewPager2's FragmentStateAdapter tags the fragment for item id 0 as f0.
            val nearby = (activity.getTabFragment(0) as HomeFragment).childFragmentManager.findFragmentByTag("f0") as TrailListFragment
            // Waits until the list's first page has loaded, then lays the list out so that its
            // rows can be clicked.
            TestBackend.await { nearby.loader!!.pageNo == 1 }
            return nearby.binding!!.recyclerView.also { TestBackend.layout(it) }
        }

        /** Taps the first trail of the Home tab's Nearby list; returns its detail page once its track is loaded and its button offered. */
        fun openFromHome(activity: MainActivity): TrailDetailFragment {
            nearbyList(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val page = activity.supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
            // The action button is enabled once the track has loaded.
            TestBackend.await { page.binding!!.actionButton.isEnabled }
            return page
        }

        /** Taps the Map tab's pin [at], then its card; returns the detail page once its track is loaded. */
        fun openCard(map: MyLocationFragment, at: Point): TrailDetailFragment {
            // Tapping the pin shows its card, and tapping the card opens the trail's page.
            tap(map.binding!!.separator as MapView, at)
            (map.binding!!.tagHolder as ViewBindingCards).cardView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val page = map.requireActivity().supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
            // The card's trail comes with its points; the page's own, from the detail reply, gets them from its track file
            TestBackend.await { page.binding!!.titleText.text.isNotEmpty() && page.trail?.coordinates?.isNotEmpty() == true }
            return page
        }
    }
}
