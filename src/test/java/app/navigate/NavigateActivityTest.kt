/*
 * Drives the recording and navigation screen end to end under Robolectric, against a TestBackend
 * in a temporary folder. It feeds simulated GPS fixes, sensor events and touches, then checks the
 * views, the map sources, the process-wide tracker state and the files written. Each test builds
 * activities from the intents the app itself starts, so each flow is reached the way a user
 * reaches it. The tracker, location helper and stores outlive any one activity, so clearRecording
 * runs both before and after every test. Time moves on through the main looper with idle and pass,
 * with real sleeps only where the recording reads the wall clock.
 */
package app.navigate

import android.Manifest
import android.content.pm.PackageManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.boundary.TrackingController
import app.boundary.TrailStore
import app.gpx.MyLocationFragment
import app.location2.DirHelper
import app.location2.LocationHelper
import app.screen.NavigationScreen
import app.trail.AutoSaveManager
import app.trail.TrailDetailFragmentTest
import app.trail.TrailEditFragment
import androidx.recyclerview.widget.RecyclerView
import app.boundary.OverlayManager
import app.trail2.AdapterHeaderViewHolder
import app.trail2.OverlayTrackListSheet
import app.trail2.QuoteViewHolder
import app.trail2.TrailListFragment
import android.content.ClipboardManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.GnssStatus
import android.os.BatteryManager
import android.widget.RadioButton
import app.geo.SunTimeCalculator
import app.location2.OrientationSensorManager
import app.trail2.GpsDetailsSheet
import com.mapbox.maps.Style
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.format.DateTimeFormatter
import app.cronet.ipc.ListUtils
import app.location2.SharedPrefs
import app.location2.TtsManager
import android.content.Intent
import android.net.Uri
import com.velvefen.hikely.GpxImportActivity
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import app.debug.DebugSettings
import app.model.Trail
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import app.trail2.ActionDialogFragment
import android.widget.TextView
import android.view.ViewGroup
import backend.TestBackend
import format.DistanceFormatter
import com.bumptech.glide.f_2
import com.velvefen.data.service.LocationTrackingService
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.MainActivityTest
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class NavigateActivityTest {
    /**
     * The application and its LocationManager are taken per test instance, and fixes and provider
     * state are injected through the shadow of this manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @get:Rule
    val dir = TemporaryFolder()
    /**
     * Made in setUp from a fresh folder of the TemporaryFolder rule and shut down in tearDown, so
     * no test sees another test's data.
     */
    private lateinit var backend: TestBackend

    @Before
    fun setUp() {
        backend = TestBackend(dir.newFolder())
        LocationHelper.locationManager = null
        clearRecording()
        // Recording starts from both location permissions granted and the GPS provider enabled;
        // the permission test denies them again itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() {
        backend.shutdown()
        clearRecording()
    }

    /**
     * idle runs only what is due now on the main looper, while pass also moves the looper clock
     * ahead by ms, which fires delayed posts such as the countdown steps.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A fix [metres] north of 46°N 8°E, [alt] high, every 2 s (the tracker's interval). */
    private fun walk(metres: Double, alt: Double, east: Double = 0.0) {
        // Metres become degrees by dividing by 111,195 m per degree of latitude and 77,340 m per
        // degree of longitude; for example, 15 m north adds about 0.000135° to 46.0. Every fix has
        // 5 m accuracy, which the GPS text and the details sheet show later.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.0 + metres / 111_195.0; longitude = 8.0 + east / 77_340.0; altitude = alt; accuracy = 5f; speed = 1.5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Each fix is followed by two seconds of looper time, so n fixes span 2n seconds.
        pass(2000)
    }

    /**
     * The event has x and y at zero, and callers send only ACTION_DOWN with no ACTION_UP, so the
     * press stays held for as long as the looper is advanced.
     */
    private fun press(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, 0f, 0))

    /** Signed in, the Map tab's record button opens the navigate screen; it counts down and records. */
    private fun startRecording(): Pair<MainActivity, NavigateActivity> {
        backend.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 1 holds a MyLocationFragment, and the click on its binding's spacer starts
        // NavigateActivity.
        main.setNavigationSel(1)
        idle()
        (main.getTabFragment(1) as MyLocationFragment).binding!!.spacer.performClick()
        idle()
        // The activity is built from the intent that MainActivity started, taken from its shadow.
        val nav = Robolectric.buildActivity(NavigateActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        // The countdown shows 3, then 2 a second later; 2.5 s more, 3.5 s in all, takes it past
        // zero, when the text is hidden and trackingFlow turns true.
        assertEquals("3", nav.binding.priceText.text.toString())
        pass(1000)
        assertEquals("2", nav.binding.priceText.text.toString())
        pass(2500)
        assertEquals(View.GONE, nav.binding.priceText.visibility)
        assertTrue(TrackingController.trackingFlow.value)
        return main to nav
    }

    /** The recording's clock runs on the wall clock: let a second pass so the screen shows the newest figures. */
    private fun tick() {
        // The 1.1 s sleep lets the wall-clock total grow by at least one whole second; pass then
        // runs the looper's update so the header shows it.
        Thread.sleep(1100)
        pass(1000)
    }

    /**
     * Reads the GeoJSON string held as the data of the style's "track" source, the line the map
     * draws for the recording.
     */
    private fun trackOnMap(nav: NavigateActivity) =
        (nav.mapboxMap.style!!.sources["track"]!!["data"]!!.contents as String)

    @Test
    fun recordAHikePauseItStopAndSave() {
        // Sets the Navigate BgSaveInterval to 1 through f_2.p().update; the check of
        // UnfinishedTrail.json after a 1.5 s sleep depends on this interval.
        f_2.p().update("""{"Navigate":{"BgSaveInterval":1}}""")
        val (main, nav) = startRecording()
        // The foreground service the countdown starts shows its notification
        val start = shadowOf(app).nextStartedService
        assertEquals("HIKELY_START_TRACKING", start.action)
        val service = Robolectric.buildService(LocationTrackingService::class.java, start).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        // 18 fixes 5 m apart, climbing 1 m each: six smoothed points, 15 m apart
        for (i in 0 until 18) walk(i * 5.0, 900.0 + i)
        tick()
        val header = nav.binding.header
        // the time shown is the recording's clock
        val seconds = TrackingController.totalSecondsFlow.value
        assertTrue(seconds > 0)
        assertEquals(DistanceFormatter.formatTime(seconds), header.countText.text.toString())
        assertEquals("75", header.distanceValue.text.toString())
        assertEquals("m", header.distanceUnit.text.toString())
        // Speed is in km/h over the recording's clock: 75 m × 3.6 / seconds, for example 9.0 after
        // 30 s.
        assertEquals(String.format("%.1f", 75 * 3.6 / seconds), header.speedText.text.toString())
        assertEquals("6.7", header.ascentText.text.toString())
        assertEquals(6, TrackingController.trailRecord.coordinates.size)
        // the track on the map is the six points
        assertTrue(trackOnMap(nav).contains("[[8.0,46.000045],[8.0,46.0001799],"))
        // Every fix lies on longitude 8.0, so counting "[8.0," in the GeoJSON counts its
        // coordinates.
        assertEquals(6, Regex("\\[8\\.0,").findAll(trackOnMap(nav)).count())

        // Paused, fixes are not recorded; resumed, they are again
        header.toggleIcon.performClick()
        idle()
        // The six fixes taken during the pause add no points. The 21 fixes after resuming add
        // seven, giving 6 + 7 = 13.
        for (i in 18 until 24) walk(i * 5.0, 918.0)
        assertEquals(6, TrackingController.trailRecord.coordinates.size)
        header.toggleIcon.performClick()
        idle()
        for (i in 24 until 45) walk(i * 5.0, 900.0 + i)
        tick()
        assertEquals(13, TrackingController.trailRecord.coordinates.size)
        assertEquals("210", header.distanceValue.text.toString())

        // Auto-saved as it goes
        Thread.sleep(1500)
        val unfinished = File(DirHelper.getCategoryDir(6), "UnfinishedTrail.json")
        assertTrue(unfinished.readText().contains(TrackingController.trailRecord.startTime))

        // The main screen leads back while it records
        assertEquals(View.VISIBLE, main.binding.fab.visibility)
        main.binding.fab.performClick()
        assertEquals(NavigateActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Hold to stop: saved, the service stopped, the form opens on the track
        press(header.holdButton, MotionEvent.ACTION_DOWN)
        pass(2100)
        val record = TrackingController.trailRecord
        assertTrue(TrailStore.getTrailList().contains(record))
        assertEquals("HIKELY_STOP_TRACKING", shadowOf(app).nextStoppedService.action)
        assertTrue(!unfinished.exists())
        val form = nav.supportFragmentManager.findFragmentById(R.id.main_container) as TrailEditFragment
        assertEquals(record, form.trail)
        // Leaving the form closes the screen, with the recording over
        nav.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(nav.isFinishing)
        assertEquals(false, TrackingController.navigatingFlow.value)
    }

    @Test
    fun aTooShortRecordingAsksBeforeItIsKept() {
        val (_, nav) = startRecording()
        // Nine fixes at 0 to 40 m give three points 15 m apart, 30 m in all, which counts as too
        // short to save unasked.
        for (i in 0 until 9) walk(i * 5.0, 900.0)
        press(nav.binding.header.holdButton, MotionEvent.ACTION_DOWN)
        pass(2100)
        // three points, 30 m: not saved, the dialog asks
        val record = TrackingController.trailRecord
        assertTrue(!TrailStore.getTrailList().contains(record))
        // The dialog's binding fields third and first hold its title and its row of choices; the
        // first child of that row keeps the trail and opens the form.
        val dialog = nav.supportFragmentManager.findFragmentByTag("NavigateShortTrailDialog") as ActionDialogFragment
        assertEquals(nav.getString(R.string.nav_short_trail_title), (dialog.binding!!.third as TextView).text.toString())
        val keep = (dialog.binding!!.first as ViewGroup).getChildAt(0) as TextView
        assertEquals(nav.getString(R.string.nav_short_trail_navigate), keep.text.toString())
        keep.performClick()
        idle()
        val form = nav.supportFragmentManager.findFragmentById(R.id.main_container) as TrailEditFragment
        assertEquals(3, form.trail.coordinates.size)
        // the form covers the map's buttons: a tap on the compass button's spot stays on the form
        MainActivityTest.tapOver(nav.binding.fabTint)
        assertTrue(nav.useInitialCamera)
    }

    @Test
    fun approximateLocationAloneSendsTheUserToTheSettings() {
        // With both permissions denied, the activity opens a dialog, and its positive button asks
        // for them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val nav = Robolectric.buildActivity(NavigateActivity::class.java).setup().get()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val asked = shadowOf(nav).lastRequestedPermission
        // the prompt's "approximate" choice
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Results are passed in the order fine, coarse, which assumes the request listed the
        // permissions in that order; fine denied with coarse granted is the approximate-only
        // answer.
        nav.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(nav.getString(R.string.nav_permission_settings), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // With coarse location alone nothing records, and the dialog now leads to the settings.
        assertTrue(!TrackingController.trackingFlow.value)
    }

    @Test
    fun anUnfinishedRecordingIsOfferedAtTheNextStartAndGoesOn() {
        f_2.p().update("""{"Navigate":{"BgSaveInterval":1}}""")
        val (main, nav) = startRecording()
        // Fixes at 0 to 70 m, with a tick between so the clock has run. The 1.5 s sleep lets the
        // auto-save write them.
        for (i in 0 until 12) walk(i * 5.0, 900.0)
        tick()
        for (i in 12 until 15) walk(i * 5.0, 900.0)
        Thread.sleep(1500)
        // The app is closed mid-recording; a new process starts with nothing recorded and reads
        // the auto-saved file as TrailStore starts
        nav.finish()
        main.finish()
        AutoSaveManager.instance.enabled = false
        AutoSaveManager.instance.stopAutoSave()
        LocationHelper.stopContinuousLocation()
        TrackingController.locationStarted = false
        TrackingController.resetState()
        TrackingController.getTrackingState().value = false
        shadowOf(app).clearStartedServices()
        // The file is decoded with DebugSettings.json and the Trail serializer. Its positive
        // duration is what the resumed clock must go on from.
        val saved = DebugSettings.json.decodeFromString(Trail.serializer(),
            File(DirHelper.getCategoryDir(6), "UnfinishedTrail.json").readText())
        assertTrue(saved.duration > 0)
        // Setting unfinishedTrail here gives the next MainActivity the saved trail, as
        // TrailStore's start would.
        TrailStore.unfinishedTrail = saved

        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The new MainActivity offers the unfinished trail in a dialog: the positive button
        // finishes it and the neutral one defers it.
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.unfinished_trail_finish), offer.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertEquals(app.getString(R.string.unfinished_trail_later), offer.getButton(AlertDialog.BUTTON_NEUTRAL).text.toString())
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val resumed = Robolectric.buildActivity(NavigateActivity::class.java, shadowOf(next).nextStartedActivity).setup().get()
        idle()
        // The 3.5 s covers the countdown, after which the tracking service is started again.
        pass(3500)
        assertEquals("HIKELY_START_TRACKING", shadowOf(app).nextStartedService.action)
        // the five saved points, 60 m, and the new ones after them
        assertEquals(5, TrackingController.trailRecord.coordinates.size)
        // New fixes at 75 to 100 m add two points, 5 + 2 = 7.
        for (i in 15 until 21) walk(i * 5.0, 900.0)
        tick()
        assertEquals(7, TrackingController.trailRecord.coordinates.size)
        // the 60 m saved and the 15 m since the first new point; the clock goes on from the saved time
        assertEquals("75", resumed.binding.header.distanceValue.text.toString())
        assertTrue(TrackingController.totalSeconds > saved.duration)
    }

    /** A trail [name] of 13 points 100 m apart, north from 46°N on longitude [lon], imported from a GPX file. */
    private fun importTrail(name: String, lon: Double): Trail {
        // Latitude rises 100 m per point (100/111,195 degrees) and elevation 10 m per point, from
        // 900 to 1020 m. The trail is found afterwards in TrailStore.trailsData by its title.
        val gpx = dir.newFile("$name.gpx")
        gpx.writeText("""<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>$name</name><trkseg>""" +
            (0..12).joinToString("") { """<trkpt lat="${46.0 + it * 100 / 111_195.0}" lon="$lon"><ele>${900 + it * 10}</ele></trkpt>""" } +
            "</trkseg></trk></gpx>")
        // Building GpxImportActivity with an ACTION_VIEW intent on the file's URI imports the
        // file.
        Robolectric.buildActivity(GpxImportActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx))).setup()
        return TrailStore.trailsData.value!!.first { it.title == name }
    }

    /** A fix [north] metres north and [east] metres east of 46°N 8°E. */
    private fun at(north: Double, east: Double) = walk(north, 900.0, east)

    @Test
    fun followATrailWithVoiceAlertsMilestonesAndTheRemainingDistance() {
        // A 1.2 km trail north from 46°N 8°E, 13 points 100 m apart, navigated from its detail page
        backend.server.addTrail(JSONObject().put("Id", "n1").put("Title", "North line").put("StartGps", JSONArray().put(8.0).put(46.0))
            .put("Coordinates", JSONArray((0..12).map { JSONArray().put(Math.round((46.0 + it * 100 / 111_195.0) * 1e7)).put(80_000_000L).put((900 + it * 10) * 100L).put(0) })))
        // Off-route alerts start at 30 m, and the fixes below sit 25 m and 45 m east of the line,
        // one on each side of that threshold.
        SharedPrefs.prefs.edit().putInt("VoiceDeviationThreshold", 30).putInt("VoiceDeviationSilence", 2).commit()
        backend.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The detail page's action button starts NavigateActivity with the trail to follow; after
        // the 3.5 s countdown its 13 points are the trackPoints.
        TrailDetailFragmentTest.openFromHome(main).binding!!.actionButton.performClick()
        val nav = Robolectric.buildActivity(NavigateActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        pass(3500)
        assertTrue(TrackingController.trackingFlow.value)
        assertEquals(13, TrackingController.trackPoints.size)
        // A lambda, so each call reads the spoken list afresh; before is its size once navigation
        // has begun, and the later checks look only past it.
        val spoken = { shadowOf(TtsManager.getTtsManager().tts!!).spokenTextList }
        val before = spoken().size

        // Fixes at 0 to 120 m. Past the point at 100 m, 1200 − 100 = 1100 m is left, shown as 1.1
        // followed by a time.
        for (i in 0 until 9) at(i * 15.0, 0.0)
        tick()
        // on the route past its second point: 1.1 km left, and when that is reached
        assertEquals(View.VISIBLE, nav.binding.footerLayout.visibility)
        assertTrue(nav.binding.titleText.text.matches(Regex("1\\.1  \\d\\d:\\d\\d")))

        // A milestone where the map is centred, on the route 400 m on
        nav.mapboxMap.setCamera(CameraOptions.Builder().center(Point.fromLngLat(8.0, 46.0 + 400 / 111_195.0)).build())
        nav.binding.coverImage.performClick()
        nav.binding.iconCenter.performClick()
        idle()
        assertEquals(listOf(4, 12), TrackingController.routeFlow.value.map { it.id })

        // 25 m off: under the threshold, nothing said; 45 m off: one warning, however long it lasts
        for (i in 9 until 15) at(i * 15.0, 25.0)
        assertEquals(before, spoken().size)
        // Nine fixes from 225 to 345 m, 45 m east, over 18 s, bring one warning for the whole
        // stretch. The warning speaks the distance as 44 m, and the topCard is shown.
        for (i in 15 until 24) at(i * 15.0, 45.0)
        tick()
        assertEquals(listOf("You are 44 metres off the route"), spoken().drop(before))
        assertEquals(View.VISIBLE, nav.binding.topCard.visibility)

        // back on the route and on past the milestone and the first kilometre
        for (i in 24 until 72) at(i * 15.0, 0.0)
        tick()
        assertEquals(View.GONE, nav.binding.topCard.visibility)
        assertTrue(spoken().last(), spoken().last().startsWith("1 kilometres done, last kilometre in "))
        assertTrue(spoken().last().contains(" to go"))
        assertEquals(listOf(true, false), TrackingController.routeFlow.value.map { it.isFinished })
        assertTrue(nav.binding.titleText.text.matches(Regex("0\\.2  \\d\\d:\\d\\d")))
    }

    @Test
    fun mapControlsAndTheGpsDetailsSheet() {
        // A device with a rotation sensor, 76 % battery
        val sensors = app.getSystemService(SensorManager::class.java)
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(rotation)
        OrientationSensorManager.instance = null
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76)
        val (_, nav) = startRecording()
        // Three fixes at 0, 5 and 10 m north; the last one, at 10 m, is where recentring returns.
        for (i in 0 until 3) walk(i * 5.0, 900.0)
        // seven satellites seen, five used
        val gnss = GnssStatus.Builder().apply {
            // The usedInFix argument, i <= 5, marks satellites 1 to 5 as used out of the 7 seen,
            // giving 5/7.
            for (i in 1..7) addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 0f, 0f, false, false, i <= 5, false, 0f, false, 0f)
        }.build()
        shadowOf(manager).simulateGnssStatus(gnss)
        // the device turned to point west
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, floatArrayOf(0f, 0f, 0.7071068f, 0.7071068f)).build())
        pass(1000)
        // The text is accuracy, then used/seen: 5 m from the fixes and 5/7 from the GNSS status.
        assertEquals("5 m  5/7", nav.binding.header.gpsText.text.toString())

        // style switch
        nav.binding.mapControls.root.findViewById<RadioButton>(R.id.filter_saved).isChecked = true
        idle()
        assertEquals(Style.SATELLITE_STREETS, nav.mapboxMap.style!!.styleURI)

        // north up, then heading up
        nav.binding.fabTint.performClick()
        idle()
        assertEquals(0.0, nav.mapboxMap.cameraState.bearing, 0.5)
        nav.binding.fabTint.performClick()
        idle()
        assertEquals(270.0, nav.mapboxMap.cameraState.bearing, 0.5)

        // dragged, the map stops following and the recentre button shows; tapped, it goes back
        val map = nav.binding.mapView
        // A 60 px horizontal drag: down at x 100, then move and up at x 160.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 160f, MotionEvent.ACTION_UP to 160f)) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 200f, 0))
        }
        assertEquals(View.VISIBLE, nav.binding.fabShare.visibility)
        // fabShare recentres on the last fix, 10 m north (46 + 10/111,195), at zoom 17, and hides
        // again.
        nav.binding.fabShare.performClick()
        idle()
        assertEquals(View.GONE, nav.binding.fabShare.visibility)
        assertEquals(46.0 + 10 / 111_195.0, nav.mapboxMap.cameraState.center.latitude(), 1e-7)
        assertEquals(17.0, nav.mapboxMap.cameraState.zoom, 0.0)

        // the panel cycles its sizes
        val heights = (0 until 3).map {
            nav.binding.header.root.performClick()
            pass(500)
            nav.binding.footerLayout.layoutParams.height
        }
        assertEquals(listOf(nav.midSheetHeight, nav.maxSheetHeight, nav.minSheetHeight), heights)
        assertTrue(nav.minSheetHeight < nav.midSheetHeight && nav.midSheetHeight < nav.maxSheetHeight)

        // The GPS details of the fix
        nav.binding.header.gpsButton.performClick()
        idle()
        // The sheet is found by its tag, and its fields are compared with the last fix in
        // lastPointFlow.
        val sheet = nav.supportFragmentManager.findFragmentByTag("NavigateGpsDetailsSheet") as GpsDetailsSheet
        val details = sheet.binding!!
        val fix = TrackingController.lastPointFlow.value!!
        assertEquals(GpsDetailsSheet.formatCoordinates(fix), details.coordinateText.text.toString())
        assertEquals("5 m", details.accuracyText.text.toString())
        assertEquals("76%", details.batteryText.text.toString())
        // speedText holds the heading from the rotation sensor, 270° W.
        assertEquals("270° W", details.speedText.text.toString())
        // Sunrise and sunset are compared with the same calculator's result for the fix, formatted
        // as HH:mm.
        val sun = SunTimeCalculator.computeSunTimes(fix.latitude, fix.longitude)
        assertEquals(sun.sunrise!!.format(DateTimeFormatter.ofPattern("HH:mm")), details.sunriseText.text.toString())
        assertEquals(sun.sunset!!.format(DateTimeFormatter.ofPattern("HH:mm")), details.sunsetText.text.toString())
        details.copyButton.performClick()
        val copied = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The copied text has one line per field, so each value is matched after ": " and, where
        // it is not last, before a newline.
        assertTrue(copied, copied.contains(": " + GpsDetailsSheet.formatCoordinates(fix) + "\n"))
        assertTrue(copied, copied.contains(": 5 m\n"))
        assertTrue(copied, copied.contains(": 900 m"))
    }

    /** The rows [list] shows, laid out. */
    private fun rows(list: RecyclerView): List<RecyclerView.ViewHolder> {
        // Laying the list out 4000 px high gives every row a child view, since RecyclerView
        // creates views only for rows within its height.
        TestBackend.layout(list, height = 4000)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
    }

    /**
     * Finds the single overlay row with this title; it fails if none or several match.
     */
    private fun overlayRow(sheet: OverlayTrackListSheet, title: String) =
        rows(sheet.requireView().findViewById(R.id.overlay_list)).map { (it as QuoteViewHolder).binding }.single { it.titleText.text == title }

    /**
     * Counts "LineString" in the GeoJSON of the "overlay" source, one for each trail drawn.
     */
    private fun overlayLines(nav: NavigateActivity) =
        Regex("LineString").findAll(nav.mapboxMap.style!!.sources["overlay"]!!["data"]!!.contents as String).count()

    @Test
    fun overlayOtherTrailsOnTheNavigationMap() {
        // The two imported trails lie 0.01° east and west of the recording's longitude 8.0.
        val east = importTrail("East ridge", 8.01)
        val west = importTrail("West ridge", 7.99)
        val (_, nav) = startRecording()
        // fabMore opens the overlay sheet, tagged overlay_track_list.
        nav.binding.fabMore.performClick()
        idle()
        val sheet = nav.supportFragmentManager.findFragmentByTag("overlay_track_list") as OverlayTrackListSheet

        // Both added from the picker of the user's trails
        for (title in listOf("East ridge", "West ridge")) {
            // Each pass opens the picker anew from overlay_records and clicks the row with the
            // matching title, so the trails are added in the loop's order.
            sheet.requireView().findViewById<View>(R.id.overlay_records).performClick()
            idle()
            val picker = sheet.childFragmentManager.findFragmentByTag("overlay_trail_picker") as TrailListFragment
            val row = rows(picker.binding!!.fourth as RecyclerView).map { it as AdapterHeaderViewHolder }
                .single { it.binding.tvTitle.text == title }
            row.binding.content.performClick()
            idle()
        }
        assertEquals(listOf(east.key, west.key), OverlayManager.items.value.map { it.key })
        assertEquals(2, overlayLines(nav))
        // With overlays present, fabMore is tinted with the secondary colour.
        assertEquals(nav.getColor(R.color.secondary), nav.binding.fabMore.imageTintList!!.defaultColor)
        // kept in the key-value store, in order, which the next start reads back
        assertEquals(listOf(east.key, west.key), ListUtils.readSet("OverlayItemsOrder"))

        // West hidden: not drawn, kept hidden
        overlayRow(sheet, "West ridge").moveDownButton.performClick()
        idle()
        assertEquals(1, overlayLines(nav))
        assertTrue(ListUtils.cacheKey("OverlayItems", west.key)!!.contains("\"IsVisible\":false"))

        // East made the trail to follow; the sheet closes
        overlayRow(sheet, "East ridge").moveUpButton.performClick()
        idle()
        assertEquals(east.key, TrackingController.loadedTrail!!.key)
        assertEquals(13, TrackingController.trackPoints.size)

        // West removed, from the list and the store
        nav.binding.fabMore.performClick()
        idle()
        val again = nav.supportFragmentManager.findFragmentByTag("overlay_track_list") as OverlayTrackListSheet
        // removeButton drops West from OverlayManager.items, from OverlayItemsOrder and from its
        // OverlayItems entry.
        overlayRow(again, "West ridge").removeButton.performClick()
        idle()
        assertEquals(listOf(east.key), OverlayManager.items.value.map { it.key })
        assertEquals(listOf(east.key), ListUtils.readSet("OverlayItemsOrder"))
        assertEquals(null, ListUtils.cacheKey("OverlayItems", west.key))
    }

    companion object {
        /** The tracker, the location helper and the stores are process-wide: no recording, trail or overlay is left. */
        fun clearRecording() {
            LocationHelper.continuousActive = false
            LocationHelper.gnssActive = false
            AutoSaveManager.instance.enabled = false
            AutoSaveManager.instance.stopAutoSave()
            TrackingController.locationStarted = false
            TrackingController.clearTrail()
            TrackingController.resetState()
            TrackingController.getTrackingState().value = false
            TrailStore.unfinishedTrail = null
            TrailStore.setNavigateTrail(null)
            OverlayManager.items.value = emptyList()
            OverlayManager.onChangeListener = null
            NavigationScreen.instance.visible.value = false
        }
    }
}
