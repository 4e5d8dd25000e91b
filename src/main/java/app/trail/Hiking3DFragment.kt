/*
 * Plays a trail back on a 3D Mapbox satellite map and can record the screen while it plays.
 * onViewCreated wires the controls, centres the camera, loads the style and, when the trail has no
 * points yet, starts a package download through loadTrailData. setRoute turns the points into
 * parallel cumulative-distance and elevation-gain arrays, then adds the trail line, hiker icon and
 * camera flight once a style is present. pointAt and smoothPoint read those arrays to place things
 * by distance along the route, and startPlayback hands the moving of progress to a ticker posted
 * on mainHandler. stopRecording, startTimer and the service helpers share the recording flags and
 * the MediaProjection, MediaRecorder and VirtualDisplay handles.
 */
package app.trail

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.display.VirtualDisplay
import android.location.Location
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.d_2
import com.bumptech.glide.f_2
import com.mapbox.common.Cancelable
import com.mapbox.common.MapboxOptions
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import com.velvefen.R
import com.velvefen.data.service.ScreenRecordService

import app.anim.AnimationListener
import app.binding.Hiking3DBinding
import app.boundary.BoundaryPackageLoader
import app.boundary.EventTracker
import app.boundary.MultiActionHandler
import app.boundary.RemoteConfig
import app.capture.DispatchingCallback
import app.io.DispatchingAction
import app.location2.AppLogger
import app.map2.TitledFragment
import app.map2.LogLevel
import app.model.GeoPoint
import app.model.Trail
import app.res.StringResources
import app.result.PermissionContract
import app.debug.DebugSettings
import app.update.RetryTask
import map.layers.LineLayer
import map.layers.SymbolLayer
import style.StyleProperty as PropertyValue

class Hiking3DFragment : TitledFragment<Hiking3DBinding>() {

    /**
     * The trail to show, read from DebugSettings.selectedTrail in onViewCreated; loadTrailData
     * does nothing while it is null.
     */
    var route: Trail? = null
    /**
     * Parallel to cumulativeDistances and cumulativeElevationGain: index i in each array refers to
     * the same route point.
     */
    var points: List<GeoPoint> = emptyList()
    /**
     * Metres along the route from the first point to point i, so index 0 is 0.0 and the values
     * never decrease; setRoute fills it.
     */
    var cumulativeDistances = DoubleArray(0)
    var cumulativeElevationGain = DoubleArray(0)
    var totalDistance = 0.0
    var stepSize = 50.0
    var ready = false
    /** Cleared when a loaded track has been handed to the fragment (MapViewUiTask 6). */
    var paused = false

    var mapboxMap: MapboxMap? = null
    var mapStyle: Style? = null
    var hikerSource: GeoJsonSource? = null
    var cameraAnimator: Cancelable? = null

    /**
     * Every playback, draw and timer callback is posted on this main-thread handler, so they never
     * run at the same time as UI code.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val playbackTicker = RetryTask(23, this)
    val drawRunnable = DebugUtil(this, 0)
    var playing = false
    /**
     * Treated as a fraction of the route: startPlayback rewinds it to 0 once it reaches 1.0.
     */
    var progress = 0.0
    var speed = 1.0
    var startTime = 0L
    var lastTick = 0L
    var savedProgress: Double? = null

    var mediaProjection: MediaProjection? = null
    var mediaRecorder: MediaRecorder? = null
    var virtualDisplay: VirtualDisplay? = null
    val lazyScreenInfo = lazy(DispatchingAction(15, this))
    var recording = false
    var pendingUri: Uri? = null
    var descriptor: ParcelFileDescriptor? = null
    var stopping = false
    var recordingSeconds = 0.0

    /** Counts the running recording's seconds, one a second until the recording stops. */
    fun startTimer() {
        // Reschedules itself every 1000 ms while recording is true; once recording is false the
        // next run returns without reposting, which ends the chain.
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                if (!recording) return
                recordingSeconds += 1
                mainHandler.postDelayed(this, 1000)
            }
        }, 1000)
    }

    /**
     * Registered while the fragment is being constructed, because activity-result launchers have
     * to be registered before the fragment is started.
     */
    val permissionLauncher = registerForActivityResult(
        PermissionContract(5), DispatchingCallback(17, this))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        RemoteConfig.getInstance()
        // The access token is set before the layout holding the map view is inflated.
        MapboxOptions.accessToken = f_2.p().d()
        binding = Hiking3DBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Pending ticker and draw callbacks are removed first, so none of them runs against the
        // view being torn down.
        mainHandler.removeCallbacks(playbackTicker)
        mainHandler.removeCallbacks(drawRunnable)
        playing = false
        // A recording still running when the view goes away is finished here; stopRecording
        // tolerates a null binding.
        if (recording) stopRecording()
        EventTracker.trackPageEnd("Hiking3D")
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        EventTracker.hasEvent("Hiking3D")
        EventTracker.trackPageStart("Hiking3D")

        route = DebugSettings.selectedTrail
        binding!!.button.setOnClickListener(Hiking3DClickListener(this, 0))
        binding!!.icon.setOnClickListener(Hiking3DClickListener(this, 1))
        binding!!.recordButton.setOnClickListener(Hiking3DClickListener(this, 2))
        binding!!.zoomBar.setOnSeekBarChangeListener(ZoomSeekListener(this))
        binding!!.pitchBar.setOnSeekBarChangeListener(PitchSeekListener(this))

        val mv = binding!!.mapView
        val scaleBarPlugin = mv.scalebar
        if (scaleBarPlugin.enabled) {
            scaleBarPlugin.enabled = false
        }
        // Panning is turned off; the camera is moved from code instead.
        mv.gestures.scrollEnabled = false

        mapboxMap = mv.mapboxMap

        // A trail that already carries coordinates is centred at zoom 15 at once; one without them
        // stays where it is until loadTrailData delivers the track.
        route?.coordinates?.let { pts ->
            val p = pts.firstOrNull()
            if (p != null) {
                val cam = CameraOptions.Builder()
                    .center(Point.fromLngLat(p.longitude, p.latitude))
                    .zoom(15.0).build()
                mapboxMap!!.setCamera(cam)
            }
        }

        mapboxMap!!.loadStyle(
            "mapbox://styles/mapbox/satellite-streets-v12",
            StyleLoadListener(this, mv)
        )
        loadTrailData()
    }

    /**
     * Returns null only when no route is set. Distances at or below 0 give the first point and
     * distances at or beyond totalDistance give the last; anything else is interpolated between
     * the two neighbouring points. The returned index is the earlier point of that segment.
     */
    fun pointAt(distance: Double): PositionResult? {
        val coords = points
        val cum = cumulativeDistances
        if (coords.isEmpty() || cum.size == 0) return null

        if (distance <= 0.0) {
            return PositionResult(
                Point.fromLngLat(coords[0].longitude, coords[0].latitude),
                0,
                coords[0].elevation
            )
        }
        if (distance >= totalDistance) {
            return PositionResult(
                Point.fromLngLat(coords.last().longitude, coords.last().latitude),
                coords.lastIndex,
                coords.last().elevation
            )
        }

        // binary search for the segment that contains the distance
        var lo = 0
        var hi = cum.size - 1
        // The loop keeps cum[lo] <= distance < cum[hi] true. Example: for cum = [0, 100, 250] and
        // distance 175, mid 1 gives lo = 1 and the loop stops with hi = 2.
        while (lo < hi - 1) {
            val mid = (lo + hi) ushr 1
            if (cum[mid] <= distance) lo = mid else hi = mid
        }

        val prevCum = cum[lo]
        val nextCum = cum[hi]
        val span = nextCum - prevCum
        // Continuing the example, frac = (175 - 100) / 150 = 0.5. A zero-length segment between
        // duplicate points gives 0.0, so there is no division by zero.
        val frac = if (span > 0) ((distance - prevCum) / span) else 0.0
        // -99999.0 marks a missing elevation
        var elev = coords[lo].elevation
        val nextElev = coords[hi].elevation
        // Both elevations known gives linear interpolation. A missing start takes the next value.
        // A missing end keeps the start value unchanged.
        if (elev != -99999.0 && nextElev != -99999.0) {
            elev += (nextElev - elev) * frac
        } else if (elev == -99999.0) {
            elev = if (nextElev != -99999.0) nextElev else -99999.0
        }
        return PositionResult(
            Point.fromLngLat(
                coords[lo].longitude + (coords[hi].longitude - coords[lo].longitude) * frac,
                coords[lo].latitude + (coords[hi].latitude - coords[lo].latitude) * frac
            ),
            lo,
            elev
        )
    }

    /**
     * An empty list is ignored and leaves the old route in place. The arrays are rebuilt even when
     * no style has loaded yet, but the map layers and camera flight need mapStyle.
     */
    fun setRoute(pts: List<GeoPoint>) {
        if (pts.isEmpty()) return

        points = pts
        cumulativeDistances = DoubleArray(pts.size).also { arr ->
            var d = 0.0
            val tmp = FloatArray(1)
            // Location.distanceBetween writes the metres between consecutive points into tmp[0];
            // summing them gives the running total stored at each index.
            arr.indices.drop(1).forEach { i ->
                Location.distanceBetween(
                    pts[i - 1].latitude, pts[i - 1].longitude,
                    pts[i].latitude, pts[i].longitude, tmp
                )
                d += tmp[0]
                arr[i] = d
            }
            totalDistance = d
        }
        cumulativeElevationGain = DoubleArray(pts.size).also { arr ->
            var gain = 0.0
            arr.indices.drop(1).forEach { i ->
                val prev = pts[i - 1].elevation
                val curr = pts[i].elevation
                // Only climbs between two known elevations count. Elevations 100, 120, 110, 130
                // give gains 0, 20, 20, 40.
                if (curr != -99999.0 && prev != -99999.0 && curr > prev) {
                    gain += curr - prev
                }
                arr[i] = gain
            }
        }

        val style = mapStyle ?: return

        val coordinates = pts.map { pt ->
            Point.fromLngLat(pt.longitude, pt.latitude)
        }
        // The trail source and layer are added only when absent, so a second call does not add
        // duplicate layers.
        if (pts.isNotEmpty() && !style.styleSourceExists("trail-source-3d")) {
            GeoJsonSource("trail-source-3d").apply {
                this.geometry(LineString.fromLngLats(coordinates))
            }.also { style.addSource(it) }
            style.addStyleLayer(
                LineLayer("trail-layer-3d", "trail-source-3d").also { RouteLineStyler(this, 0)(it) }.layerProperties(), null
            )
        }

        if (pts.isNotEmpty()) {
            val d2 = requireContext().getDrawable(R.drawable.ic_hiker)
            val drawable2 = if (d2 == null) null else {
                d2.setTint(-1)
                // The icon is drawn into a square of 48 density-independent pixels, for example 96
                // px on a 2.0-density screen.
                val sz = (48 * resources.displayMetrics.density).toInt()
                val bmp = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888)
                d2.setBounds(0, 0, sz, sz)
                d2.draw(Canvas(bmp))
                bmp
            }
            drawable2?.let { bmp ->
                if (!style.hasStyleImage("hiker-icon-3d")) {
                    style.addImage("hiker-icon-3d", bmp)
                }
                val startPt = pts.first()
                val startPoint = Point.fromLngLat(startPt.longitude, startPt.latitude)
                // The hiker source is reused if it already exists, and either way it is stored in
                // hikerSource and moved to the route's first point.
                val src = if (style.styleSourceExists("hiker-source-3d")) {
                    style.getSource("hiker-source-3d") as? GeoJsonSource
                } else {
                    GeoJsonSource("hiker-source-3d").apply {
                        geometry(startPoint)
                    }.also { style.addSource(it) }
                }
                hikerSource = src
                src?.geometry(startPoint)
                if (!style.styleLayerExists("hiker-layer-3d")) {
                    style.addStyleLayer(SymbolLayer("hiker-layer-3d", "hiker-source-3d").apply {
                        setProperty(PropertyValue("icon-image", "hiker-icon-3d"))
                        setProperty(PropertyValue("icon-size", 1.0))
                        setProperty(PropertyValue("icon-anchor", IconAnchor.CENTER.value))
                        setProperty(PropertyValue("icon-allow-overlap", true))
                        setProperty(PropertyValue("icon-ignore-placement", true))
                    }.layerProperties(), null)
                }
            }

            val first = pts.first()
            val beforePoint = Point.fromLngLat(first.longitude, first.latitude)
            // The camera jumps to the first point at zoom 15 (220.0 - 205.0), flat and facing
            // north, before the overlay fades out over 500 ms.
            mapboxMap?.setCamera(
                CameraOptions.Builder()
                    .center(beforePoint)
                    .zoom(220.0 - 205.0)
                    .bearing(0.0)
                    .pitch(0.0)
                    .build()
            )

            binding!!.overlay.animate().alpha(0f).setDuration(500)
                .withEndAction(DebugUtil(this, 1)).start()

        }

        val finalFirst = pts.first()
        val beforeFinal = Point.fromLngLat(finalFirst.longitude, finalFirst.latitude)
        mapboxMap?.let { map ->
            val finalCam = CameraOptions.Builder()
                .center(beforeFinal)
                .zoom(220.0 - 205.0)
                .bearing(0.0)
                .pitch(0.0)
                .build()
            // The same target is then flown to over 2000 ms; the returned Cancelable is kept in
            // cameraAnimator.
            cameraAnimator = map.flyTo(finalCam,
                MapAnimationOptions.Builder().duration(2000L).animatorListener(AnimationListener(15, this)).build())
        }
    }

    // weighted average of three route points to smooth the camera path
    fun smoothPoint(distance: Double, delta: Double): Point? {
        // Returns null only when pointAt does, that is with no route. Near the ends pointAt
        // clamps, so the offset points collapse onto the first or last point. The weights 0.25,
        // 0.5 and 0.25 add up to 1.
        val before = pointAt(distance - delta)?.point ?: return null
        val center = pointAt(distance)?.point ?: return null
        val after = pointAt(distance + delta)?.point ?: return null
        return Point.fromLngLat(
            before.longitude() * 0.25 + center.longitude() * 0.5 + after.longitude() * 0.25,
            before.latitude() * 0.25 + center.latitude() * 0.5 + after.latitude() * 0.25
        )
    }

    fun startPlayback() {
        // Calling it while already playing does nothing.
        if (playing) return
        if (progress >= 1.0) progress = 0.0
        // Starting from the beginning drops any saved progress; lastTick and startTime are reset
        // to 0 before the ticker is posted.
        if (progress <= 0.0) savedProgress = null
        lastTick = 0L
        startTime = 0L
        playing = true
        binding!!.icon.setImageResource(R.drawable.ic_pause)
        mainHandler.post(playbackTicker)
    }

    fun stopRecording() {
        // The recording and stopping flags make a second call, or one made during the stop, return
        // at once.
        if (!recording || stopping) return
        recording = false
        stopping = true

        var stopFailed = false
        try {
            // MediaRecorder.stop throws when no valid data was captured. That case is remembered
            // so the MediaStore entry is deleted rather than published.
            mediaRecorder?.stop()
        } catch (e: Exception) {
            stopFailed = true
            if (AppLogger.enabled) AppLogger.logFile?.logError("Hiking3DFragment", "stopRecording: $e")
        }
        // The recorder, virtual display and projection are released and cleared even when stop
        // failed.
        mediaRecorder?.release()
        mediaRecorder = null
        virtualDisplay?.release()
        virtualDisplay = null
        mediaProjection?.stop()
        mediaProjection = null

        try { descriptor?.close() } catch (_: Exception) {}
        descriptor = null

        val uri = pendingUri
        if (uri != null && stopFailed) {
            try { requireContext().contentResolver.delete(uri, null, null) } catch (_: Exception) {}
        } else if (uri != null) {
            try {
                val cv = ContentValues()
                // Setting is_pending to 0 ends the pending state, so other apps can see the
                // finished MediaStore item.
                cv.put("is_pending", 0)
                requireContext().contentResolver.update(uri, cv, null, null)
            } catch (e: Exception) {
                if (AppLogger.enabled) AppLogger.logFile?.logError("Hiking3DFragment", "MediaStore finalize failed: $e")
            }
        }
        pendingUri = null
        stopping = false

        updateRecordButton()
        stopScreenService()
        binding?.let {
            it.layout.visibility = View.VISIBLE
            // The success message is shown only when stop worked and the view still exists.
            if (!stopFailed) d_2.H(LogLevel.Success, StringResources.getString(2131755850))
        }
    }

    /** From Android 14 a screen capture needs the foreground screen-record service (see [stopScreenService]). */
    fun startScreenService() {
        if (Build.VERSION.SDK_INT >= 34) {
            requireContext().startForegroundService(Intent(requireContext(), ScreenRecordService::class.java))
        }
    }

    /**
     * A trail opened without its points (from a list) gets its track package; MultiActionHandler 3
     * hands the loaded track to the page (MapViewUiTask 6), which draws it.
     */
    fun loadTrailData() {
        // Only a trail with no coordinates triggers a download; paused is set and the loading view
        // shown until the handler receives the track.
        val trail = route ?: return
        if (trail.coordinates.isNotEmpty()) return
        paused = true
        binding!!.loadingView.visibility = View.VISIBLE
        BoundaryPackageLoader.getInstance().downloadPackage(trail.id, trail.decodedTrack, trail.trackUrl, MultiActionHandler(3, this, trail))
    }

    /**
     * Stops the service started by startScreenService, under the same API-level check.
     */
    fun stopScreenService() {
        if (Build.VERSION.SDK_INT >= 34) {
            requireContext().stopService(Intent(requireContext(), ScreenRecordService::class.java))
        }
    }

    /**
     * Both the button's symbol and its text colour follow the recording flag; stopRecording calls
     * this after clearing that flag.
     */
    fun updateRecordButton() {
        val b = binding ?: return
        b.recordButton.text = if (recording) "\u23f9" else "\u23fa"
        binding!!.recordButton.setTextColor(if (recording) -65536 else -1)
    }
}
