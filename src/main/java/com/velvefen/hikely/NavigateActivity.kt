/*
 * Runs the map screen for following a trail or recording a hike. onCreate inflates the layout,
 * starts loading the first map style, gives each control a small listener object chosen by an
 * index, and launches one coroutine per loader on lifecycleScope. Sheet size, camera following and
 * the hold-to-stop press live in plain fields that those listeners and the methods here share.
 * Route, track, milestone, overlay and marker drawings are GeoJSON sources under fixed ids, added
 * once and then updated. Tracking starts only once fine location is granted, through
 * checkPermissions.
 */
package com.velvefen.hikely

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.binding.MapScreenBinding
import app.boundary.EventTracker
import app.boundary.OverlayManager
import app.boundary.ConditionalRefresh
import app.boundary.InitSyncJob
import app.boundary.TimerTickJob
import app.boundary.TrackingController
import app.cronet.ipc.ListUtils
import app.screen.NavigationScreen
import app.location2.GnssSignalState
import app.model.GeoPoint
import app.model.Milestone
import app.navigate.ConfigLoader
import app.navigate.LocationWatchStarter
import app.navigate.MapSizeMode
import app.navigate.NavigateActivityProvider
import app.navigate.NavigateAnimationListener
import app.navigate.NavigateCancelListener
import app.navigate.NavigateCheckedListener
import app.navigate.NavigateClickListener
import app.navigate.NavigateDismissListener
import app.navigate.NavigateStyleLoadedListener
import app.navigate.NavigateTask
import app.navigate.PermissionDialogListener
import app.navigate.ProfileLoader
import app.navigate.TabEightLoader
import app.navigate.TabElevenLoader
import app.navigate.TabFourLoader
import app.navigate.TabNineLoader
import app.navigate.TabOneLoader
import app.navigate.TabSevenLoader
import app.navigate.TabTenLoader
import app.navigate.TabThirteenLoader
import app.navigate.TabThreeLoader
import app.navigate.TabTwelveLoader
import app.navigate.TabTwoLoader
import app.navigate.TabZeroLoader
import app.navigate.countdownCoroutine
import app.navigate.touch.TouchHandler
import app.trail.SettingsViewModel
import dispatch.DispatchFunction
import app.track.TrackMapListener
import app.location2.OrientationSensorManager
import android.hardware.SensorManager
import com.mapbox.maps.plugin.gestures.gestures
import app.trail2.ActionDialogFragment
import base.BaseActivity
import com.bumptech.glide.e_2
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The navigation/recording screen: follows a loaded trail or records a hike. Tracking state lives
 * in [TrackingController]; this screen observes it through [viewModel] and draws it on the map.
 */
class NavigateActivity : BaseActivity() {

    /**
     * Assigned first thing in onCreate; the listeners, posted tasks and helpers below all read it,
     * so none of them may run earlier.
     */
    lateinit var binding: MapScreenBinding
    /**
     * Taken from the map view right after the layout is set, and used for every style and camera
     * call below.
     */
    lateinit var mapboxMap: MapboxMap

    /** The screen's view model; the bottom sheets read the same one through activityViewModels. */
    @Suppress("UNCHECKED_CAST")
    val viewModel: SettingsViewModel by ViewModelLazy(
        SettingsViewModel::class,
        NavigateActivityProvider(this, 0) as () -> ViewModelStore,
        NavigateActivityProvider(this, 1) as () -> ViewModelProvider.Factory,
        NavigateActivityProvider(this, 2) as () -> CreationExtras,
    )

    // Sheet
    @JvmField var sheetSize = MapSizeMode.SMALL
    /**
     * The height for sheetSize as last computed by measureBottomSheet; the footer's applied height
     * is read from its layout params instead, and differs while an animation runs.
     */
    @JvmField var sheetHeight = 0
    var sheetSizeTarget = MapSizeMode.SMALL
    var sheetOffset = 0
    /**
     * Pixel heights of the small, medium and large sheet, zero until measureBottomSheet first runs
     * and recomputed from the root's height on each call.
     */
    var minSheetHeight = 0
    var midSheetHeight = 0
    var maxSheetHeight = 0
    /**
     * Cancelled before any new size is applied, so two animations never write the footer height at
     * once.
     */
    var sheetAnimator: ValueAnimator? = null

    // Dialogs
    @JvmField var shownDialog: Dialog? = null
    /**
     * While this is set, checkPermissions returns without building another rationale dialog.
     */
    @JvmField var permissionDialog: Dialog? = null
    @JvmField var tripMonitor: ActionDialogFragment? = null

    // Camera and map
    @JvmField var isRouteLoaded = false
    /**
     * Until this is true, applyLastLocation does nothing and onLocationReceived leaves the camera
     * alone.
     */
    var hasMapLoaded = false
    /**
     * Set by the first centring on a fix; after that onLocationReceived no longer moves the
     * camera.
     */
    var cameraFollowed = false
    /**
     * While true the camera bearing is north (accuracyLimit gives 0) and the milestone text lists
     * every milestone.
     */
    var useInitialCamera = true
    var recenterHidden = true
    var referenceBearing = 0.0
    var markerBearing = 0.0
    var lastUpdateTime = 0L
    /**
     * Index into styleUrls; onCreate loads entry 0, the outdoors style.
     */
    var mapStyleIndex = 0
    val styleUrls = listOf(Style.OUTDOORS, Style.SATELLITE_STREETS, Style.STANDARD)

    // Navigation panel
    var isNavigating = false
    /**
     * The first entry is the one whose distance shows when details are off; every entry is drawn
     * as a point in the milestones source.
     */
    var milestones: List<Milestone> = emptyList()
    var showMilestoneDetails = false
    var isShowingHint = false
    var lastPosition: GeoPoint? = null

    /** The previous deviation flag, so the warning is reported once when deviation starts. */
    var isLongPressing = false

    // Hold-to-stop button
    var isPressPending = false
    var progressAnimator: ValueAnimator? = null
    /**
     * Bound to the main looper, so longPressRunnable runs on the UI thread and may touch views.
     */
    val longPressHandler = Handler(Looper.getMainLooper())
    /**
     * Fires only if the hold lasts until the delayed post; resetLongPress removes it, and it hides
     * the overlay before running NavigateTask 0.
     */
    val longPressRunnable = Runnable {
        isPressPending = false
        binding.holdOverlay.visibility = View.GONE
        NavigateTask(this, 0).run()
    }
    /**
     * Non-null once the countdown has been launched, which keeps checkPermissions from launching a
     * second one.
     */
    var trackingJob: Job? = null

    /** The bearing the camera takes: north, or the way the device points (heading up). */
    val accuracyLimit: Double
        get() = if (useInitialCamera) 0.0 else OrientationSensorManager.getInstance().orientationReadOnly.value.azimuth.toDouble()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MapScreenBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        mapboxMap = binding.mapView.mapboxMap
        // Style loading is asynchronous; NavigateStyleLoadedListener 0 is called once the style is
        // ready.
        mapboxMap.loadStyle(styleUrls[mapStyleIndex], NavigateStyleLoadedListener(this, 0))

        // Every control gets the same listener class, and the index given with it picks the
        // action.
        binding.header.closeButton.setOnClickListener(NavigateClickListener(this, 0))
        binding.fabShare.setOnClickListener(NavigateClickListener(this, 1))
        binding.header.root.setOnClickListener(NavigateClickListener(this, 2))
        binding.header.toggleIcon.setOnClickListener(NavigateClickListener(this, 3))
        binding.header.loginIcon.setOnClickListener(NavigateClickListener(this, 4))
        binding.header.gpsButton.setOnClickListener(NavigateClickListener(this, 5))
        binding.header.minimizeButton.setOnClickListener(NavigateClickListener(this, 6))
        binding.header.loginText.setOnClickListener(NavigateClickListener(this, 7))
        binding.actionButton.setOnClickListener(NavigateClickListener(this, 8))
        binding.titleText.setOnClickListener(NavigateClickListener(this, 9))
        binding.iconEnd.setOnClickListener(NavigateClickListener(this, 10))
        binding.iconStart.setOnClickListener(NavigateClickListener(this, 11))
        binding.iconCenter.setOnClickListener(NavigateClickListener(this, 12))
        binding.topCard.setOnClickListener(NavigateClickListener(this, 13))
        binding.fabDownload.setOnClickListener(NavigateClickListener(this, 14))
        binding.closeButton.setOnClickListener(NavigateClickListener(this, 15))
        binding.fabTint.setOnClickListener(NavigateClickListener(this, 16))
        binding.coverImage.setOnClickListener(NavigateClickListener(this, 17))
        binding.fabMore.setOnClickListener(NavigateClickListener(this, 18))
        binding.mapControls.styleGroup.setOnCheckedChangeListener(NavigateCheckedListener(0, this))
        binding.header.holdButton.setOnTouchListener(TouchHandler(1, this))
        binding.mapView.gestures.addOnMoveListener(TrackMapListener(0, this))
        // An overlay made the trail to navigate (or removed while it was) is followed here
        OverlayManager.onChangeListener = { trail -> DispatchFunction(14, this).invoke(trail) }
        // The trail form that the stopped recording opens leaves its result here: the recording is over
        supportFragmentManager.setFragmentResultListener("trail_save_result", this) { _, _ -> TrackingController.resetState(); finish() }

        // Each loader gets its own coroutine on lifecycleScope: they start in this order but run
        // independently, and all are cancelled when the activity is destroyed.
        lifecycleScope.launch { TabZeroLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabOneLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabTwoLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabThreeLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabFourLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { ConfigLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { ProfileLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabSevenLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabEightLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabNineLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabTenLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabElevenLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabTwelveLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { TabThirteenLoader(this@NavigateActivity).load() }
        lifecycleScope.launch { LocationWatchStarter(this@NavigateActivity).start() }
        // The clock of the recording, and the figures brought up to date whenever this screen shows
        lifecycleScope.launch { TimerTickJob().run() }
        lifecycleScope.launch { InitSyncJob().run() }
        // collect suspends for as long as the flow keeps running, so it must not share a coroutine
        // with work meant to follow it.
        lifecycleScope.launch { NavigationScreen.instance.visible.collect(ConditionalRefresh.INSTANCE) }

        // Posted to the root view, both tasks run after onCreate has returned, task 1 before task
        // 2.
        binding.rootLayout.post(NavigateTask(this, 1))
        binding.rootLayout.post(NavigateTask(this, 2))
    }

    // The device's heading, for the heading-up map and the GPS details, while the screen shows
    override fun onResume() {
        super.onResume()
        val sensor = OrientationSensorManager.getInstance()
        // The same object is passed as listener here and to unregisterListener in onPause, so
        // registration and removal stay paired.
        sensor.sensorManager.registerListener(sensor, sensor.rotationSensor, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        OrientationSensorManager.getInstance().let { it.sensorManager.unregisterListener(it) }
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy, so the app-wide OverlayManager keeps no lambda that
        // calls into this destroyed activity.
        OverlayManager.onChangeListener = null
        super.onDestroy()
    }

    // ── permissions and start ──

    fun checkPermissions() {
        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        // With fine location granted, the countdown starts only if tracking is not already on and
        // no countdown job exists, so repeated calls do not stack coroutines.
        if (ContextCompat.checkSelfPermission(this, fine) == PackageManager.PERMISSION_GRANTED) {
            if (!TrackingController.trackingFlow.value && trackingJob == null) {
                trackingJob = lifecycleScope.launch { countdownCoroutine() }
            }
            return
        }
        // Without the permission, a rationale dialog is shown at most once while permissionDialog
        // stays set.
        if (permissionDialog != null) return
        // Its grant button asks for fine and coarse location together under code 1001, the code
        // onRequestPermissionsResult checks for.
        permissionDialog = AlertDialog.Builder(this)
            .setMessage(R.string.nav_permission_message)
            .setPositiveButton(R.string.nav_permission_grant) { _, _ ->
                requestPermissions(arrayOf(fine, Manifest.permission.ACCESS_COARSE_LOCATION), 1001)
            }
            .setNegativeButton(R.string.nav_permission_deny, PermissionDialogListener(this, 1))
            .setOnCancelListener(NavigateCancelListener(this, 2))
            .setOnDismissListener(NavigateDismissListener(this, 2))
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 1001) return
        // The permission is checked afresh rather than read from grantResults; when granted,
        // checkPermissions runs again and now starts the countdown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            checkPermissions()
        } else if (shownDialog == null) {
            shownDialog = AlertDialog.Builder(this)
                .setMessage(R.string.nav_permission_message)
                .setPositiveButton(R.string.nav_permission_settings, PermissionDialogListener(this, 0))
                .setNegativeButton(R.string.nav_permission_deny, PermissionDialogListener(this, 2))
                .setOnCancelListener(NavigateCancelListener(this, 0))
                .setOnDismissListener(NavigateDismissListener(this, 0))
                .show()
        }
    }

    /** The recording is over (saved, or kept though short): the trail form opens on the recorded track. */
    fun setupNavigation() {
        ListUtils.openTrailEditor(this, TrackingController.trailRecord, "Navigate")
    }

    /**
     * Unlike resetLongPress, this leaves longPressRunnable and isPressPending as they are, and it
     * also empties the countdown ring.
     */
    fun onShortPress() {
        binding.holdOverlay.visibility = View.GONE
        progressAnimator?.cancel()
        binding.countdownRing.setProgress(0f)
    }

    fun resetLongPress() {
        // The pending runnable is removed first, so the stop action cannot fire once the press is
        // cancelled.
        longPressHandler.removeCallbacks(longPressRunnable)
        isPressPending = false
        progressAnimator?.cancel()
        binding.holdOverlay.visibility = View.GONE
    }

    // ── bottom sheet ──

    fun measureBottomSheet() {
        // Worked example at density 3 with a root 2000 px high: min is 360, mid is max(360, 1000)
        // = 1000, max is max(1000, 2000 − 240) = 1760. Each size is at least the one below it, so
        // a 500 px root gives 360 for all three.
        val height = binding.rootLayout.height
        minSheetHeight = e_2.k(120)
        midSheetHeight = maxOf(minSheetHeight, height / 2)
        maxSheetHeight = maxOf(midSheetHeight, height - e_2.k(80))
        sheetHeight = heightFor(sheetSize)
    }

    private fun heightFor(size: MapSizeMode) = when (size) {
        MapSizeMode.SMALL -> minSheetHeight
        MapSizeMode.MEDIUM -> midSheetHeight
        MapSizeMode.LARGE -> maxSheetHeight
    }

    fun getSheetHeight(): Int = binding.footerLayout.layoutParams.height

    fun setBottomSheetHeight(height: Int) {
        // The params are assigned back rather than only changed, since setting layoutParams is
        // what makes the view lay out again.
        binding.footerLayout.layoutParams = binding.footerLayout.layoutParams.apply { this.height = height }
        sheetOffset = height
        // Keeps the recenter button just above the sheet at its new height.
        updateRecenterButton(height)
    }

    fun setSheetSize(size: MapSizeMode, animate: Boolean) {
        measureBottomSheet()
        sheetSize = size
        sheetSizeTarget = size
        val to = heightFor(size)
        // Cancelled before either branch, so an immediate resize is not overwritten by the old
        // animation's later frames.
        sheetAnimator?.cancel()
        if (!animate) {
            setBottomSheetHeight(to)
            return
        }
        // Animates from the footer's current height rather than from the old target, so a change
        // mid-animation carries on from where the sheet is; each frame goes through
        // NavigateAnimationListener 0.
        sheetAnimator = ValueAnimator.ofInt(getSheetHeight(), to).apply {
            duration = 250L
            addUpdateListener(NavigateAnimationListener(this@NavigateActivity, 0))
            start()
        }
    }

    fun logPanelLevel(size: MapSizeMode) {
        // The event detail is Size plus the enum constant's name, e.g. SizeMEDIUM.
        EventTracker.trackNavigationStep(TrackingController.getStatusText(), "StatPanel", "Size" + size.name)
    }

    fun showBottomSheet() {
        binding.bottomCard.visibility = View.VISIBLE
    }

    // ── hint, milestones and texts ──

    fun showHint() {
        binding.captionText.visibility = View.VISIBLE
    }

    fun dismissHint() {
        isShowingHint = false
        lastPosition = null
        binding.captionText.visibility = View.GONE
    }

    fun updateRecenterButton(sheetHeight: Int) {
        binding.fabShare.visibility = if (recenterHidden) View.GONE else View.VISIBLE
        // The button rises by exactly the sheet height, e.g. a 360 px sheet lifts it 360 px.
        binding.fabShare.translationY = -sheetHeight.toFloat()
    }

    fun updateMilestoneList() {
        // No milestones give empty text. Otherwise the full list shows, one line per milestone
        // with distance then time, while details are on or the initial camera is in use; else only
        // the next milestone's distance shows.
        val next = milestones.firstOrNull()
        binding.subtitleText.text = if (next == null) "" else
            if (showMilestoneDetails || useInitialCamera) milestones.joinToString("\n") { it.leftDistance + "  " + it.reachTime } else next.leftDistance
    }

    fun updateCountText(deviating: Boolean) {
        binding.header.countText.setTextColor(getColor(if (deviating) R.color.destructive_red else R.color.brand))
    }

    fun updateStatusText() {
        binding.titleText.text = TrackingController.remainingDistanceText + "  " + TrackingController.arrivalTimeText
    }

    fun updateGpsStatus(location: Location?, gnss: GnssSignalState?) {
        // Accuracy is shown in whole metres, e.g. 4.6 gives 5 m, or -- without a location;
        // satellite counts are added as used/total only when gnss is known, e.g. 5 m  8/12.
        val accuracy = location?.accuracy?.let { String.format("%.0f m", it) } ?: "--"
        binding.header.gpsText.text = if (gnss == null) accuracy else "$accuracy  ${gnss.usedInFix}/${gnss.totalSatellites}"
    }

    // ── camera ──

    private fun center(point: GeoPoint) = Point.fromLngLat(point.longitude, point.latitude)

    fun moveCameraToPoint(point: GeoPoint) {
        // Only the centre changes: zoom and bearing stay, and cameraFollowed is left as it was.
        mapboxMap.setCamera(CameraOptions.Builder().center(center(point)).build())
    }

    fun flyToLocation(point: GeoPoint?) {
        // A null point falls back to the last GPS fix; a given point moves the camera even before
        // hasMapLoaded is set, unlike applyLastLocation.
        point ?: return applyLastLocation()
        cameraFollowed = true
        mapboxMap.setCamera(CameraOptions.Builder().center(center(point)).zoom(16.0).build())
    }

    /** Centres the map on the last captured GPS fix, if there is one. */
    fun applyLastLocation() {
        // With no fix yet or no loaded map nothing changes and cameraFollowed stays false, so a
        // later fix can still centre the camera.
        val location = TrackingController.lastLocationFlow.value ?: return
        if (!hasMapLoaded) return
        cameraFollowed = true
        mapboxMap.setCamera(
            CameraOptions.Builder().center(Point.fromLngLat(location.longitude, location.latitude)).zoom(16.0).build()
        )
    }

    fun onLocationReceived(point: GeoPoint) {
        // Only the first usable fix centres the camera; once cameraFollowed is set, later fixes
        // leave it alone.
        if (hasMapLoaded && !cameraFollowed) flyToLocation(point)
    }

    // ── map layers ──

    fun setupMapStyle(style: Style) {
        // Terrain refers to the source id mapbox-dem; the route and overlay sources are then
        // written into the newly loaded style, since a style load does not keep sources added at
        // run time.
        style.setStyleTerrain(e_2.D(mapOf("source" to "mapbox-dem")))
        refreshRouteLayers()
        updateOverlayRoutes()
    }

    fun createMarkerBitmap(color: Int): Bitmap? {
        // 16 dp in pixels, e.g. 48 at density 3; null is returned only when that comes to zero or
        // less.
        val size = e_2.k(16)
        if (size <= 0) return null
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // Centre and radius are all half the size, so the circle touches all four edges; the paint
        // is anti-aliased.
        Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color })
        return bitmap
    }

    /**
     * getStyle runs the block once a style is loaded. An existing source only has its data
     * replaced, so layers already drawing that id keep working; otherwise a GeoJSON source is
     * added with json as inline data.
     */
    private fun setSource(id: String, json: String) = mapboxMap.getStyle { style ->
        if (style.styleSourceExists(id)) {
            style.setStyleSourceProperty(id, "data", e_2.D(json))
        } else {
            style.addStyleSource(id, e_2.D(mapOf("type" to "geojson", "data" to json)))
        }
    }

    private fun line(points: List<GeoPoint>) =
        Feature.fromGeometry(LineString.fromLngLats(points.map { Point.fromLngLat(it.longitude, it.latitude) }))

    fun refreshRouteLayers() {
        // Each call replaces all three sources whole: route from trackPoints, track from the
        // current segmentsFlow value, and milestones as one point per milestone.
        setSource("route", line(TrackingController.trackPoints).toJson())
        setSource("track", line(TrackingController.segmentsFlow.value).toJson())
        setSource("milestones", FeatureCollection.fromFeatures(milestones.map {
            Feature.fromGeometry(Point.fromLngLat(it.loc.longitude, it.loc.latitude))
        }).toJson())
    }

    fun updateOverlayRoutes() {
        // Only items both selected as overlay and visible are drawn; with none, an empty
        // collection is written, which clears the layer.
        val selected = OverlayManager.items.value.filter { it.isSelectedAsOverlay && it.isVisible }
        setSource("overlay", FeatureCollection.fromFeatures(selected.map { line(it.trail.coordinates) }).toJson())
    }

    fun updateNavMarker(point: GeoPoint) {
        setSource("nav_marker", Feature.fromGeometry(center(point)).toJson())
    }

    // ── a trail picked for navigation (ActionRunnable 12) ──

    /** The tracking state this screen shows: the app-wide controller. */
    val tracking: TrackingController get() = TrackingController

    /** The hold-to-stop button shows only while recording. */
    fun showRecording(recording: Boolean?) {
        binding.header.holdButton.visibility = if (recording == true) View.VISIBLE else View.GONE
    }

    fun updateTrailInfo() = updateStatusText()

    fun updateStats() = updateMilestoneList()

    fun updateButtons() = updateRecenterButton(getSheetHeight())

    /** Redraws the route layers; the route is the controller's track points, which [points] are. */
    fun drawTrack(points: List<GeoPoint>, map: MapboxMap, fitCamera: Boolean) = refreshRouteLayers()

    companion object {
        const val INITIAL_STATE = 0
        const val companionMarker = 0
    }
}
