/*
 * A fragment that shows trail start markers, the device position and a place picked in address
 * search on a Mapbox map, with a small planning panel that fades in and out. onCreateView sets the
 * access token, inflates the binding, loads the outdoors style and sets the first camera. It also
 * wires click and gesture listeners and launches a coroutine, each given this fragment, so later
 * work arrives as calls back into the public methods here. Marker bitmaps are drawn once, cached
 * in fields and registered by name in each style. onDestroyView recycles them and nulls binding,
 * so every binding!! use is valid only between onCreateView and onDestroyView.
 */
package app.gpx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.d_2
import com.bumptech.glide.f_2
import com.mapbox.common.MapboxOptions
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions

import kotlinx.coroutines.launch

import app.binding.ItemPanelBinding
import cards.ViewBindingCards
import app.boundary.CameraListener
import app.geo.SunTimeCalculator
import app.location2.AppLogger
import app.location2.LocationHelper
import app.map.search.MapAddressSearchResult
import app.map2.BaseFragment
import maputil.MapStyleUtils as TrailMapUtils
import app.model.Trail
import app.res.StringResources as AppStrings
import app.track.TrackMapListener
import app.track.actions.ActionRunnable
import app.trail.MapEventListener
import app.util.NumberUtils

class MyLocationFragment : BaseFragment() {

    /**
     * Null until updatePlanningView first runs; afterwards true when the last render drew small
     * dots and false when it drew pins.
     */
    var isClustered: Boolean? = null
    var binding: ItemPanelBinding? = null

    var isLocating = false
    /**
     * The requested panel state, written before any animation starts, so it is already final while
     * a hide or show is still running; onCreateView reapplies it to each new view.
     */
    var isPanelHidden = false
    /** Skips the next posted panel toggle (FailureLogTask 24) once; the toggle clears it. */
    var suppressToggle = false
    /**
     * Reset in onDestroyView so the flag starts false for every new view.
     */
    var hasAttemptedToLoad = false

    /**
     * None of the three managers is created by the code here; every use goes through ?. or ?.let,
     * so nothing is drawn while a manager is null.
     */
    var myLocationAnnotationManager: PointAnnotationManager? = null
    var selectedAnnotationManager: PointAnnotationManager? = null
    var chosenPlace: MapAddressSearchResult? = null
    var clusterManager: PointAnnotationManager? = null

    /**
     * Title of the trail drawn with the red pin in pin mode; showMapView clears it and redraws.
     */
    var selectedTitle: String? = null

    /**
     * Cached marker images, built on first use by addLocationIcon and addPinIcons and recycled and
     * nulled in onDestroyView.
     */
    var locationMarkerBitmap: Bitmap? = null
    var bluePinBitmap: Bitmap? = null
    var redPinBitmap: Bitmap? = null
    var blueDotBitmap: Bitmap? = null

    // Picks dark label text with a light halo for the selected place when true
    var useDarkText = true

    /**
     * Keys under which the bitmaps are added to the style; annotations refer to images only by
     * these names, so each name must match its addImage call.
     */
    val locationIconName = "location_marker_icon"
    val bluePinIconName = "trail_pin_blue"
    val redPinIconName = "trail_pin_red"

    /**
     * Maps each annotation id created in updatePlanningView to its trail; it is cleared and
     * refilled on every render, so ids from an earlier render are gone.
     */
    val trailPointAnnotations = HashMap<String, Trail>()

    /**
     * More than 30 trails here forces dot mode at every zoom, see shouldCluster.
     */
    var allTrails: List<Trail> = emptyList()
    /**
     * Zoom levels below this value render trails as dots instead of pins.
     */
    val clusterThreshold = 10.0
    val blueDotIconName = "trail_dot_blue"
    /**
     * -1.0 until the first render, below any real map zoom.
     */
    var lastKnownZoom: Double = -1.0

    /**
     * Its two listeners are set in onCreateView and set back to null in onDestroyView, so it keeps
     * no callback into a fragment whose view is gone.
     */
    val formBuilder = TrailMapListeners()

    /**
     * Registering while the fragment is constructed meets the Activity Result rule that launchers
     * be registered before the fragment is created; results go to RoutePlanHandler with this
     * fragment.
     */
    val requestPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), RoutePlanHandler(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appContext = requireActivity().applicationContext
        // Given the application context rather than the activity.
        LocationHelper.initLocationManager(appContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Set before inflation, because the map view inside the layout reads the token when it is
        // created.
        MapboxOptions.accessToken = f_2.p().d()
        binding = ItemPanelBinding.inflate(inflater, container, false)
        val root = binding!!.root

        (binding!!.separator as MapView).getMapboxMap().loadStyle("mapbox://styles/mapbox/outdoors-v12", StyleLoadedHandler(this, 1))

        val statusBarH = TrailMapUtils.statusBarHeight
        // The compass sits 6dp below the status bar, while the scale bar is placed 3dp above the
        // status bar height.
        val topOffset = statusBarH + TrailMapUtils.dpToPx(6f)
        (binding!!.separator as MapView).compass.marginTop = topOffset.toFloat()
        (binding!!.separator as MapView).scalebar.marginTop = TrailMapUtils.statusBarHeight.toFloat() - TrailMapUtils.dpToPx(3f)

        // Zoom 9.0 is below clusterThreshold, so a render at this start camera uses dot mode.
        val mapCameraOptions = CameraOptions.Builder()
            .center(Point.fromLngLat(107.5914, 33.961))
            .pitch(0.0).zoom(9.0)
            .bearing(0.0).build()

        (binding!!.separator as MapView).getMapboxMap().setCamera(mapCameraOptions)
        // Shown only when the config lookup returns exactly 1; any other value removes the button
        // from layout with GONE.
        binding!!.primaryButton.visibility =
            if (f_2.p().c(1, "RoutePlan", "Enabled") == 1) View.VISIBLE else View.GONE
        // All nine listeners are the same class, told apart only by the integer code from 0 to 8.
        binding!!.divider.setOnClickListener(MapControlClickListener(this, 8))
        binding!!.thumbnail.setOnClickListener(MapControlClickListener(this, 0))
        binding!!.footerView.setOnClickListener(MapControlClickListener(this, 1))
        binding!!.iconView.setOnClickListener(MapControlClickListener(this, 2))
        binding!!.spacer.setOnClickListener(MapControlClickListener(this, 3))
        binding!!.primaryButton.setOnClickListener(MapControlClickListener(this, 4))
        binding!!.secondaryButton.setOnClickListener(MapControlClickListener(this, 5))
        (binding!!.tagHolder as ViewBindingCards).closeLocationCardBtn.setOnClickListener(MapControlClickListener(this, 6))
        (binding!!.tagHolder as ViewBindingCards).cardView.setOnClickListener(MapControlClickListener(this, 7))

        // Tied to the view lifecycle, so the coroutine is cancelled when the view is destroyed,
        // not only when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch(block = TrailLoadCoroutine(this))

        (binding!!.separator as MapView).gestures.addOnMapClickListener(MapEventListener(2, this))
        (binding!!.separator as MapView).gestures.addOnMoveListener(TrackMapListener(1, this))
        (binding!!.separator as MapView).gestures.addOnScaleListener(MapCameraListener(this))

        formBuilder.beginFrameListener = TrailListCallback(this, 0)
        formBuilder.afterFrameListener = TrailListCallback(this, 1)

        // Applies the stored panel state at once, with no animation, to the freshly inflated view.
        setPlanningPanelHidden(isPanelHidden, animated = false)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        formBuilder.beginFrameListener = null
        formBuilder.afterFrameListener = null

        // Recycled and then nulled, so the next view draws new bitmaps instead of adding recycled
        // ones to a style.
        locationMarkerBitmap?.recycle()
        bluePinBitmap?.recycle()
        redPinBitmap?.recycle()
        blueDotBitmap?.recycle()
        locationMarkerBitmap = null
        bluePinBitmap = null
        redPinBitmap = null
        blueDotBitmap = null
        selectedAnnotationManager?.deleteAll()
        selectedAnnotationManager = null
        // Cancelled while binding still exists; a cancelled ViewPropertyAnimator does not run its
        // withEndAction, so a pending hide end action cannot touch the old view.
        binding!!.dividerBottom.animate().cancel()
        hasAttemptedToLoad = false
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again brings a hidden panel back with animation; hiding the
        // fragment never changes the panel.
        if (!hidden && binding != null && isPanelHidden) {
            setPlanningPanelHidden(false, animated = true)
        }
    }

    /**
     * Draws an 18dp white disc and a red disc 3dp smaller in radius over it, leaving a 3dp white
     * ring; at density 3 that is 54px, cx 27 and red radius 18. The cached bitmap is added to each
     * style passed in.
     */
    fun addLocationIcon(style: Style) {
        var markerBitmap = locationMarkerBitmap
        if (markerBitmap == null) {
            val sizePx = TrailMapUtils.dpToPx(18f)
            val strokePx = TrailMapUtils.dpToPx(3f).toFloat()
            markerBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(markerBitmap)
            val cx = sizePx / 2f
            val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            fillPaint.color = Color.WHITE
            fillPaint.style = Paint.Style.FILL
            canvas.drawCircle(cx, cx, cx, fillPaint)
            val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            ringPaint.color = 0xFFF44336.toInt()
            ringPaint.style = Paint.Style.FILL
            canvas.drawCircle(cx, cx, cx - strokePx, ringPaint)
            locationMarkerBitmap = markerBitmap
        }
        style.addImage(locationIconName, markerBitmap)
    }

    /**
     * The pins come from drawables with a drop shadow; the blue dot is a 12dp white disc with a
     * blue disc 2dp smaller in radius on top. All three are built once and added to every style
     * passed in.
     */
    fun addPinIcons(style: Style) {
        var bluePin = bluePinBitmap
        if (bluePin == null) {
            bluePin = drawableToShadowedBitmap(2131165447)
            bluePinBitmap = bluePin
        }
        var redPin = redPinBitmap
        if (redPin == null) {
            redPin = drawableToShadowedBitmap(2131165448)
            redPinBitmap = redPin
        }
        var blueDot = blueDotBitmap
        if (blueDot == null) {
            val sizePx = TrailMapUtils.dpToPx(12f)
            val strokePx = TrailMapUtils.dpToPx(2f).toFloat()
            blueDot = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(blueDot)
            val cx = sizePx / 2f
            val p = Paint(Paint.ANTI_ALIAS_FLAG)
            p.color = Color.WHITE
            p.style = Paint.Style.FILL
            canvas.drawCircle(cx, cx, cx, p)
            val p2 = Paint(Paint.ANTI_ALIAS_FLAG)
            p2.color = 0xFF2196F3.toInt()
            p2.style = Paint.Style.FILL
            canvas.drawCircle(cx, cx, cx - strokePx, p2)
            blueDotBitmap = blueDot
        }
        style.addImage(bluePinIconName, bluePin)
        style.addImage(redPinIconName, redPin)
        style.addImage(blueDotIconName, blueDot)
    }

    /**
     * Draws the drawable at 24x32dp, takes its alpha mask as a shadow and pads the result by
     * shadowSize on every side plus shadowOffset at the bottom. At density 1 that gives 30x40px;
     * the shadow is drawn 2px lower with paint alpha 90 of 255. Both intermediate bitmaps are
     * recycled, the caller owns the result, and a missing drawable throws at the !!.
     */
    fun drawableToShadowedBitmap(drawableId: Int): Bitmap {
        val w = TrailMapUtils.dpToPx(24f)
        val h = TrailMapUtils.dpToPx(32f)
        val shadowSize = TrailMapUtils.dpToPx(3f)
        val shadowOffset = TrailMapUtils.dpToPx(2f)
        val config = Bitmap.Config.ARGB_8888
        val drawableBitmap = Bitmap.createBitmap(w, h, config)
        val drawable = ContextCompat.getDrawable(requireActivity(), drawableId)!!
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(drawableBitmap))
        val shadowBitmap = drawableBitmap.extractAlpha()
        val finalBitmap = Bitmap.createBitmap(w + shadowSize * 2, h + shadowSize * 2 + shadowOffset, config)
        val canvas = Canvas(finalBitmap)
        val shadowPaint = Paint()
        shadowPaint.alpha = 90
        canvas.drawBitmap(shadowBitmap, shadowSize.toFloat(), (shadowSize + shadowOffset).toFloat(), shadowPaint)
        canvas.drawBitmap(drawableBitmap, shadowSize.toFloat(), shadowSize.toFloat(), null)
        drawableBitmap.recycle()
        shadowBitmap.recycle()
        return finalBitmap
    }

    /**
     * Clears the old selection before drawing, so at most one selected marker exists; with no
     * chosenPlace or no manager it only clears.
     */
    fun showSelectedPlace() {
        selectedAnnotationManager?.deleteAll()
        chosenPlace?.let { place ->
            val textColor = if (useDarkText) Color.BLACK else Color.WHITE
            val haloColor = if (useDarkText) Color.WHITE else Color.BLACK

            // Red pin anchored at its bottom on the point, with the name one text line below it,
            // wrapped at 13 ems, in contrasting text and halo colours chosen by useDarkText.
            selectedAnnotationManager?.let { manager ->
                val anno = PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(place.longitude, place.latitude))
                    .withIconImage(redPinIconName)
                    .withIconAnchor(IconAnchor.BOTTOM)
                    .withIconSize(1.15)
                    .withTextField(place.name)
                    .withTextAnchor(TextAnchor.TOP)
                    .withTextOffset(listOf(0.0, 1.0))
                    .withTextSize(16.0)
                    .withTextMaxWidth(13.0)
                    .withTextColor(d_2.k(textColor))
                    .withTextHaloColor(d_2.k(haloColor))
                    .withTextHaloWidth(1.5)
                manager.create(anno)
            }
        }
    }

    /** A place picked in the address search: the map centres on it and shows it by its name. */
    fun showAddressSearchResult(place: MapAddressSearchResult) {
        // Stored before showSelectedPlace, which reads it; only the centre is set, so zoom, pitch
        // and bearing keep their values during the 800ms ease.
        chosenPlace = place
        val camera = CameraOptions.Builder().center(Point.fromLngLat(place.longitude, place.latitude)).build()
        (binding!!.separator as MapView).getMapboxMap().easeTo(camera, MapAnimationOptions.mapAnimationOptions { duration(800L) })
        showSelectedPlace()
    }

    /**
     * Rebuilds all trail markers for the current zoom: removes old annotations, thins trails so no
     * two shown markers lie closer than minDistance, then draws dots or pins.
     */
    fun updatePlanningView(trails: List<Trail>) {
        clusterManager?.deleteAll()
        trailPointAnnotations.clear()

        val zoom = (binding!!.separator as MapView).getMapboxMap().cameraState.zoom
        val clustered = shouldCluster(zoom)
        // At zoom 10 in pin mode this gives 360 / (1024 * 256) * 10, about 0.0137 degrees; at zoom
        // 8 in dot mode 360 / (65536) * 4, about 0.022 degrees.
        val spacing = if (shouldCluster(zoom)) 4.0 else 10.0
        // Minimum distance in degrees between two shown markers at this zoom
        val minDistance = 360.0 / (Math.pow(2.0, zoom) * 256.0) * spacing

        val validTrails = ArrayList<Trail>()
        for (trail in trails) {
            // startGps holds longitude at index 0 and latitude at index 1; trails with fewer than
            // two values are skipped.
            if (trail.startGps.size >= 2) {
                validTrails.add(trail)
            }
        }

        val spacedTrails = ArrayList<Trail>()
        // Greedy thinning in list order: the earlier trail is kept and any later trail within
        // minDistance of a kept one is dropped; raw degree differences are compared.
        for (trail in validTrails) {
            val lng = trail.startGps[0]
            val lat = trail.startGps[1]
            val tooClose = spacedTrails.any { other ->
                val dLat = lat - other.startGps[1]
                val dLng = lng - other.startGps[0]
                Math.sqrt(dLng * dLng + dLat * dLat) < minDistance
            }
            if (!tooClose) {
                spacedTrails.add(trail)
            }
        }

        for (trail in spacedTrails) {
            val lng = trail.startGps[0]
            val lat = trail.startGps[1]
            // Red only in pin mode and for a non-empty title; every trail whose title equals
            // selectedTitle turns red.
            val isSelected = !clustered && trail.title == selectedTitle && trail.title.length > 0
            val iconName = if (clustered) {
                blueDotIconName
            } else if (isSelected) {
                redPinIconName
            } else {
                bluePinIconName
            }
            val anno = PointAnnotationOptions()
                .withPoint(Point.fromLngLat(lng, lat))
                .withIconImage(iconName)
                .withIconSize(1.0)
                .withIconAnchor(if (clustered) IconAnchor.CENTER else IconAnchor.BOTTOM)
            // A trail is entered in trailPointAnnotations only when its annotation was actually
            // created.
            clusterManager?.let { manager ->
                trailPointAnnotations[manager.create(anno).id] = trail
            }
        }

        // Recorded after drawing, so they describe what is on the map now.
        isClustered = clustered
        lastKnownZoom = zoom
    }

    /**
     * With permission, disables the locate button, shows a status text and asks LocationHelper for
     * a fix that returns through LocationAction. Without permission, the launcher runs directly
     * when no rationale is due; when one is due, a message goes to d_2.I first.
     */
    fun requestNewLocation(refresh: Boolean) {
        if (LocationHelper.hasLocationPermission(requireActivity())) {
            binding!!.iconView.isEnabled = false
            binding!!.labelText.text = "\u6b63\u5728\u83b7\u53d6\u4f4d\u7f6e..."
            LocationHelper.requestLocation(requireActivity(), refresh, true, LocationAction(this, 0))
            return
        }
        val showFineRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")
        if (!showFineRationale && !shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
            requestPermissionLauncher.launch(
                arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
            )
            return
        }
        d_2.I("\u9700\u8981\u5b9a\u4f4d\u6743\u9650\u624d\u80fd\u83b7\u53d6\u60a8\u7684\u4f4d\u7f6e\u4fe1\u606f\uff0c\u8bf7\u6388\u6743\u3002")
        requestPermissionLauncher.launch(
            arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
        )
    }

    /**
     * Re-enables the locate button in both branches. A fix centres the map at zoom 16 with pitch
     * and bearing reset, replaces the previous location marker and shows altitude and sun times.
     */
    fun onLocationResult(loc: Location?, errorMsg: String?) {
        binding!!.iconView.isEnabled = true
        if (loc != null) {
            val point = Point.fromLngLat(loc.longitude, loc.latitude)
            val mapboxMap = (binding!!.separator as MapView).getMapboxMap()
            val cameraOptions = CameraOptions.Builder().center(point).pitch(0.0).zoom(16.0).bearing(0.0).build()
            mapboxMap.easeTo(cameraOptions, MapAnimationOptions.mapAnimationOptions { duration(800L) })

            myLocationAnnotationManager?.deleteAll()
            myLocationAnnotationManager?.let { manager ->
                val pointAnnotationOptions = PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage(locationIconName)
                    .withIconSize(1.0)
                manager.create(pointAnnotationOptions)
            }

            // Altitude is shown, rounded to 2 places, only for a GPS fix that carries it;
            // otherwise a placeholder text is shown.
            val altitudeText = if (loc.hasAltitude() && loc.provider == LocationManager.GPS_PROVIDER) {
                NumberUtils.roundTo(loc.altitude, 2).toString()
            } else {
                "\u83b7\u53d6\u4e2d..."
            }

            val sunInfo = SunTimeCalculator.computeSunTimes(loc.latitude, loc.longitude)
            // A missing sunrise or sunset is shown as --:--.
            val sunrise = sunInfo.sunrise?.format(sunInfo.formatter) ?: "--:--"
            val sunset = sunInfo.sunset?.format(sunInfo.formatter) ?: "--:--"
            binding!!.labelText.text =
                "\u6d77\u62d4:$altitudeText \u65e5\u51fa:$sunrise \u65e5\u843d:$sunset"
            // A network fix or one without altitude is followed by a GPS-only request
            if (loc.provider == LocationManager.NETWORK_PROVIDER || !loc.hasAltitude()) {
                if (LocationHelper.hasLocationPermission(requireActivity())) {
                    // The second request passes true and false and hands the first fix to
                    // CameraListener.
                    LocationHelper.requestLocation(requireActivity(), true, false, CameraListener(4, this, loc))
                    return
                }
            }
        } else {
            // A null message is replaced by a fallback text; the error goes to the label and to
            // d_2.I, and to the log file only while AppLogger.enabled is true and logFile is not
            // null.
            val finalError = errorMsg ?: "\u672a\u77e5\u9519\u8bef\uff0c\u65e0\u6cd5\u83b7\u53d6\u4f4d\u7f6e\u3002"
            binding!!.labelText.text = "\u83b7\u53d6\u4f4d\u7f6e\u5931\u8d25: " + finalError
            d_2.I(finalError)
            val logMessage = "\u83b7\u53d6\u4f4d\u7f6e\u5931\u8d25: " + finalError
            if (AppLogger.enabled) {
                AppLogger.logFile?.logError("MyLocationFragment", logMessage)
            }
        }
    }

    /**
     * Swaps the item container for the row layout; markers are redrawn only when a selection
     * existed, which turns its red pin blue.
     */
    fun showMapView() {
        binding!!.itemContainer.visibility = View.GONE
        binding!!.rowLayout.visibility = View.VISIBLE
        if (selectedTitle != null) {
            selectedTitle = null
            updatePlanningView(allTrails)
        }
    }

    /**
     * Example: zoom 9.9 gives true; zoom 12 gives true with 31 trails and false with 30.
     */
    fun shouldCluster(zoom: Double): Boolean {
        return zoom < clusterThreshold || allTrails.size > 30
    }

    /**
     * Hiding fades the panel, shrinks it to 98% and drops it 8dp over 180ms, accelerating, then
     * hands it to ActionRunnable; showing makes it visible first so the 240ms decelerating return
     * can be seen.
     */
    fun setPlanningPanelHidden(hidden: Boolean, animated: Boolean) {
        isPanelHidden = hidden
        val panel = binding!!.dividerBottom
        // Cancelling first stops a running animation from fighting the new one and drops a pending
        // hide end action, so a quick hide then show ends visible.
        panel.animate().cancel()

        val hideTranslationY = TrailMapUtils.dpToPx(8f).toFloat()
        val hideScale = 0.98f

        if (!animated) {
            panel.alpha = if (hidden) 0f else 1f
            panel.scaleX = if (hidden) hideScale else 1f
            panel.scaleY = if (hidden) hideScale else 1f
            panel.translationY = if (hidden) hideTranslationY else 0f
            panel.visibility = if (hidden) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            return
        }

        if (hidden) {
            panel.animate().alpha(0f).scaleX(hideScale).scaleY(hideScale)
                .translationY(hideTranslationY).setDuration(180)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction(ActionRunnable(21, this, panel)).start()
            return
        }

        panel.visibility = View.VISIBLE
        panel.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f)
            .setDuration(240).setInterpolator(DecelerateInterpolator()).start()
    }

    companion object {
        /**
         * Static for Java callers; it re-enables the secondary button, shows it and sets its text
         * from a string resource.
         */
        @JvmStatic
        fun showRetryButton(fragment: MyLocationFragment) {
            fragment.binding!!.secondaryButton.text = AppStrings.getString(2131755705)
            fragment.binding!!.secondaryButton.isEnabled = true
            fragment.binding!!.secondaryButton.visibility = View.VISIBLE
        }
    }
}
