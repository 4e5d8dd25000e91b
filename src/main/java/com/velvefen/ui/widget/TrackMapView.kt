/*
 * Shows a recorded track on a Mapbox map as a blue line with direction arrows, labelled start and
 * end markers, a dot at a selected track point, and tappable photo markers. The data setters store
 * their input first and draw only once a style has loaded. Data that arrives before the style is
 * ready is therefore drawn later by onStyleLoadedWithTrack. A style switch rebuilds sources,
 * layers, images and annotation managers through onStyleReloaded. Camera fitting goes through
 * fitCameraToTrack, which posts a cameraForCoordinates request; applyCameraOptions sets the result
 * instantly the first time and eases to it afterwards. Buttons switch the style, toggle a 60° tilt
 * with terrain, and raise a fullscreen callback, and toggleFullscreen puts the view back into the
 * parent recorded in its internal fields.
 */
package com.velvefen.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.e_2
import com.bumptech.glide.f_2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.common.MapboxOptions
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.localization.localizeLabels
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.animation.MapAnimationOptions.Companion.mapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.logo.logo
import maputil.MapStyleUtils
import marker.MarkerFactory
import app.model.GeoPoint
import app.model.PhotoPoint
import app.res.StringResources
import task.ResultObserver

/**
 * ZERO is passed as defStyleAttr, so no default style attribute is applied when the view is built
 * from XML.
 */
class TrackMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, ZERO) {
    /**
     * Fixed identifiers for the images, sources and layers added to each style, so that the
     * existence checks in the setup methods recognise items that are already present.
     */
    private val startMarkerIconId = "start_marker_icon"
    private val endMarkerIconId = "end_marker_icon"
    private val selectedMarkerIconId = "selected_marker_icon"
    private val trackSourceId = "track_source"
    private val trackLayerId = "track_layer"
    private val directionArrowIconId = "direction_arrow_icon"
    private val directionArrowSourceId = "direction_arrow_source"
    private val directionArrowLayerId = "direction_arrow_layer"

    /**
     * True selects the outdoors style and false the satellite-streets style; this feeds mapStyle
     * and the style button's icon.
     */
    private var outdoorStyle = true
    internal var fullscreenEnabled = true
    private var tilted = false
    private var controlsHidden = false
    /**
     * Clamped index into the track points for the selected-point dot, or null when nothing is
     * selected.
     */
    private var selectedIndex: Int? = null
    private var selectedPhotoId: String? = null
    /**
     * False until a camera fit has been applied after the coordinates change. applyCameraOptions
     * sets it, and setTrackData clears it when the new list differs. It decides between a jump and
     * an animation, and whether later fits run when auto-fit is off.
     */
    private var cameraFitted = false
    /**
     * Cleared by toggleMapStyle before a load and set by both style callbacks. While it is false,
     * setters only store their data.
     */
    private var styleLoaded = false
    /**
     * When true, every track update and fullscreen exit refits the camera; when false, only the
     * first fit after a data change happens.
     */
    private var autoFitOnUpdate = true
    private var showEndpointMarkers = true
    private var trackTapSelectionEnabled = false
    internal var topAligned = false
    /**
     * outView, outLayoutParams, originalParent and originalIndex record where the map view sat, so
     * that toggleFullscreen can put it back; an index of -1 means no position is known.
     */
    internal lateinit var outView: TrackMapView
    internal var outLayoutParams: ViewGroup.LayoutParams? = null
    internal var originalParent: ViewGroup? = null
    internal var originalIndex = -1
    internal var lastIndex = 0

    /**
     * Looks up the photo behind the clicked annotation and ignores unknown ids. Returning true
     * consumes the click.
     */
    private val annotationClickListener = OnPointAnnotationClickListener { annotation ->
        markersByAnnotationId[annotation.id]?.let { onPhotoPointClickListener?.invoke(it) }
        true
    }
    /**
     * Two lookups kept in step by refreshPhotoMarkers: annotation id to photo for clicks, and
     * photo id to annotation for rescaling on selection. With duplicate photo ids, only the last
     * annotation is kept for that id.
     */
    private val markersByAnnotationId = linkedMapOf<String, PhotoPoint>()
    private val photoMarkersById = linkedMapOf<String?, PointAnnotation>()

    /**
     * Sources held so that geometry updates can be pushed to them without looking them up in the
     * style again.
     */
    private var trackSource: GeoJsonSource? = null
    private var directionSource: GeoJsonSource? = null

    /**
     * Handles to the current marker annotations, kept so that each one can be deleted before it is
     * replaced.
     */
    private var startMarker: PointAnnotation? = null
    private var endMarker: PointAnnotation? = null
    private var selectedMarker: PointAnnotation? = null

    internal lateinit var rootLayout: ConstraintLayout
    internal lateinit var scrollView: ScrollView
    /**
     * Cancelled and dropped when the view detaches or fullscreen is left.
     */
    internal var pendingTask: ResultObserver? = null
    private val mapView: MapView
    internal val mapboxMap: MapboxMap
    internal val controlsLayout: LinearLayout
    private val styleToggleButton: FloatingActionButton
    private val tiltButton: FloatingActionButton
    internal val fullscreenButton: FloatingActionButton
    internal var ready = false
    private var markerAnnotations: PointAnnotationManager? = null
    private var photoAnnotations: PointAnnotationManager? = null
    /**
     * Rasterised photo icon made in addMapImages; without it, refreshPhotoMarkers draws no photo
     * markers.
     */
    private var photoIconBitmap: Bitmap? = null

    /**
     * Receives true when the outdoors style is now shown and false for satellite.
     */
    var onMapTypeChangedListener: ((Boolean) -> Unit)? = null
    var onTrackLoadedListener: (() -> Unit)? = null
    var onFullscreenClickListener: (() -> Unit)? = null
    var onMapClickListener: (() -> Unit)? = null
    var onPhotoPointClickListener: ((PhotoPoint) -> Unit)? = null
    /**
     * Receives an index into trackPoints, which is the same order as the coordinates given to
     * setTrackData.
     */
    var onTrackPointTapListener: ((Int) -> Unit)? = null

    /**
     * Raw coordinates as given, with trackPoints as their Mapbox points in longitude, latitude
     * order.
     */
    private var trackCoordinates: List<GeoPoint> = emptyList()
    internal var trackPoints: List<Point> = emptyList()
    private var photoPoints: List<PhotoPoint> = emptyList()
    /**
     * Track fit padding for top and bottom; fitCameraToTrack raises these to at least 60 and 30.
     */
    internal var topInset = 96.0
    internal var bottomInset = 30.0

    companion object {
        const val ZERO: Int = 0
    }

    init {
        // The access token is set before the layout holding the MapView is inflated, so the map
        // can use it when it is created.
        MapboxOptions.setAccessToken(f_2.p().d())
        LayoutInflater.from(context).inflate(2131427539, this, true)
        mapView = findViewById(2131231317)
        controlsLayout = findViewById(2131231012)
        styleToggleButton = findViewById(2131230940)
        tiltButton = findViewById(2131230925)
        fullscreenButton = findViewById(2131230937)
        // Turns off the location puck. The !! throws if the plugin is not installed on this
        // MapView.
        mapView.getPlugin<LocationComponentPlugin>("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID")!!.enabled = false
        mapboxMap = mapView.mapboxMap
        // Neutral start camera at 0,0, zoom 10, flat; it holds until a track fit moves it.
        val cameraOptions = CameraOptions.Builder()
            .center(Point.fromLngLat(0.0, 0.0))
            .zoom(10.0)
            .pitch(0.0)
            .build()
        mapboxMap.setCamera(cameraOptions)
        // The first load goes to onStyleLoadedWithTrack, which fits the camera; later loads from
        // toggleMapStyle use onStyleReloaded instead.
        mapboxMap.loadStyle(mapStyle) { style -> onStyleLoadedWithTrack(style) }
        styleToggleButton.setOnClickListener { toggleMapStyle() }
        tiltButton.setOnClickListener { toggleTilt() }
        fullscreenButton.setOnClickListener { onFullscreenClickListener?.invoke() }
        styleToggleButton.setImageResource(if (outdoorStyle) 2131165491 else 2131165473)
        // Returns false so the click is not consumed and other map click listeners still run.
        mapView.gestures.addOnMapClickListener {
            onMapClickListener?.invoke()
            // With track taps on (the track editor), the tapped track point is picked
            if (trackTapSelectionEnabled) nearestTrackPoint(it)?.let { index -> onTrackPointTapListener?.invoke(index) }
            false
        }
    }

    /** The index of the track point nearest [tap] on the screen, when one lies within 32 dp of it. */
    private fun nearestTrackPoint(tap: Point): Int? {
        // Distances are compared in screen pixels, so the tap tolerance stays the same at any
        // zoom.
        val at = mapboxMap.pixelForCoordinate(tap)
        fun distance(i: Int) = mapboxMap.pixelForCoordinate(trackPoints[i]).let { Math.hypot(it.x - at.x, it.y - at.y) }
        // An empty track gives null from minByOrNull. With density 2.0 the limit is 64 px, so a
        // nearest point 70 px away yields null.
        return trackPoints.indices.minByOrNull(::distance)?.takeIf { distance(it) <= 32 * resources.displayMetrics.density }
    }

    /**
     * The first style loaded: track and photo data can arrive before it, so whatever was stored
     * is drawn, with the camera fitted.
     */
    fun onStyleLoadedWithTrack(style: Style) {
        styleLoaded = true
        // Sources, layers, annotation managers and images must all exist before updateTrack or
        // refreshPhotoMarkers run below, since those only push data into them.
        setupTrackLayer(style)
        setupDirectionArrowLayer(style)
        setupStyleAnnotations(style)
        // Builds photoIconBitmap, so this must come before refreshPhotoMarkers, which draws
        // nothing while the bitmap is null.
        addMapImages(style, context)
        if (trackCoordinates.isNotEmpty()) {
            // updateTrack already refreshes photo markers, so photos are refreshed on their own
            // only when there is no track.
            updateTrack(true)
        } else if (photoPoints.isNotEmpty()) {
            refreshPhotoMarkers()
        }
    }

    /** A style switched to: the data is drawn again without moving the camera, and the tilt's terrain reapplied. */
    fun onStyleReloaded(style: Style) {
        styleLoaded = true
        setupTrackLayer(style)
        setupDirectionArrowLayer(style)
        setupStyleAnnotations(style)
        addMapImages(style, context)
        if (trackCoordinates.isNotEmpty()) {
            // false keeps the camera where the user left it across the style switch.
            updateTrack(false)
        } else if (photoPoints.isNotEmpty()) {
            refreshPhotoMarkers()
        }
        MapStyleUtils.applyTerrain(mapView, tilted)
    }

    private val mapStyle: String
        get() = if (outdoorStyle) "mapbox://styles/mapbox/outdoors-v12" else "mapbox://styles/mapbox/satellite-streets-v12"

    /**
     * Every camera change built here uses this pitch, so the tilt survives fits and photo focus.
     */
    private val pitch: Double
        get() = if (tilted) 60.0 else 0.0

    /**
     * While a finger is down, ancestors such as a scrolling container are told not to intercept,
     * so map pans are not taken over. The block is lifted on up or cancel.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Cancels and drops the pending task once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pendingTask?.cancel()
        pendingTask = null
    }

    private fun setupStyleAnnotations(style: Style) {
        // Map labels take the first locale in the resources configuration.
        val currentLocale = e_2.m().resources.configuration.locales.get(0)
        style.localizeLabels(currentLocale)

        val annotationPlugin = mapView.annotations
        // The previous style's managers are removed first, so a reload does not stack managers or
        // leave their markers behind.
        markerAnnotations?.let { annotationPlugin.removeAnnotationManager(it) }
        photoAnnotations?.let { annotationPlugin.removeAnnotationManager(it) }
        markerAnnotations = annotationPlugin.createPointAnnotationManager()
        // Overlap is allowed so that photo markers close together are all drawn instead of some
        // being hidden by collision.
        photoAnnotations = annotationPlugin.createPointAnnotationManager().apply {
            iconAllowOverlap = true
            textAllowOverlap = true
            addClickListener(annotationClickListener)
        }
    }

    private fun setupTrackLayer(style: Style) {
        val sourceId = trackSourceId
        // The source is added only when the style lacks it, so repeated setup on the same style
        // does not add it twice.
        if (!style.styleSourceExists(sourceId)) {
            trackSource = geoJsonSource(sourceId) { geometry(LineString.fromLngLats(emptyList())) }.also {
                style.addSource(it)
            }
        } else if (trackSource == null) {
            trackSource = geoJsonSource(sourceId) { geometry(LineString.fromLngLats(emptyList())) }
        }

        val layerId = trackLayerId
        // The layer is added without a position, so it sits above the layers already in the style.
        if (!style.styleLayerExists(layerId)) {
            style.addLayer(
                lineLayer(layerId, sourceId) {
                    lineColor("#2196F3")
                    lineWidth(3.0)
                    lineOpacity(0.95)
                    lineCap(LineCap.ROUND)
                    lineJoin(LineJoin.ROUND)
                }
            )
        }
    }

    private fun setupDirectionArrowLayer(style: Style) {
        val sourceId = directionArrowSourceId
        if (!style.styleSourceExists(sourceId)) {
            directionSource = geoJsonSource(sourceId) { geometry(LineString.fromLngLats(emptyList())) }.also {
                style.addSource(it)
            }
        } else if (directionSource == null) {
            directionSource = geoJsonSource(sourceId) { geometry(LineString.fromLngLats(emptyList())) }
        }
        MapStyleUtils.addDirectionArrowLayer(style, sourceId, directionArrowLayerId, directionArrowIconId)
    }

    private fun addMapImages(style: Style, context: Context) {
        // If decoding yields null, that icon is not registered, and markers naming it have no
        // image.
        BitmapFactory.decodeResource(context.resources, 2131558410)?.let {
            style.addImage(startMarkerIconId, it)
        }
        BitmapFactory.decodeResource(context.resources, 2131558402)?.let {
            style.addImage(endMarkerIconId, it)
        }

        val density = context.resources.displayMetrics.density
        // A 14 dp dot of at least 8 px. With density 3.0: 42 px, centre 21, inner radius 21 − 4.5
        // = 16.5. With density 0.5: 7 is raised to 8, centre 4, inner radius 3.25.
        val dotSize = ((14f * density).toInt()).coerceAtLeast(8)
        val center = dotSize / 2f
        val borderRadius = center
        val innerRadius = borderRadius - density * 3f / 2f
        // The guard leaves the selection icon unregistered if the inner circle would have no size.
        val dotBitmap = if (dotSize > 0 && innerRadius > 0f) {
            Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888).also { bitmap ->
                val canvas = Canvas(bitmap)
                val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = context.getColor(2131035168)
                    this.style = Paint.Style.FILL
                }
                val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = context.getColor(2131034161)
                    this.style = Paint.Style.FILL
                }
                // The fill circle drawn over the border circle leaves a ring 1.5 dp wide.
                canvas.drawCircle(center, center, borderRadius, borderPaint)
                canvas.drawCircle(center, center, innerRadius, fillPaint)
            }
        } else {
            null
        }
        dotBitmap?.let { style.addImage(selectedMarkerIconId, it) }

        // Rasterised at the drawable's intrinsic size, because photo annotations take the icon as
        // a bitmap. A drawable with no intrinsic size gives null, and then no photo markers.
        val photoBitmap = context.getDrawable(2131165462)?.let { drawable ->
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            if (width > 0 && height > 0) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                }
            } else {
                null
            }
        }
        // Replaced on every style load, so each refresh uses the bitmap made for the current
        // style.
        photoIconBitmap = photoBitmap

        MapStyleUtils.addDirectionArrowImage(style, context, directionArrowIconId)
    }

    /**
     * An empty line keeps the sources and layers in place for the next update.
     */
    private fun clearTrackGeometry() {
        trackSource?.geometry(LineString.fromLngLats(emptyList()))
        directionSource?.geometry(LineString.fromLngLats(emptyList()))
    }

    private fun refreshPhotoMarkers() {
        // Clearing happens before the early returns, so a missing icon or manager leaves no
        // markers and no stale lookups.
        photoAnnotations?.deleteAll()
        photoMarkersById.clear()
        markersByAnnotationId.clear()
        val photoIcon = photoIconBitmap ?: return
        val manager = photoAnnotations ?: return

        // setPhotoPoints keeps only photos with at least two loc values, so none are dropped here.
        // Annotation i therefore belongs to photoPoints[i], which the loop below relies on. loc[0]
        // is longitude and loc[1] is latitude.
        val options = photoPoints.mapNotNull { photo ->
            val loc = photo.loc
            if (loc == null || loc.size < 2) {
                null
            } else {
                PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(loc[0].toDouble(), loc[1].toDouble()))
                    .withIconImage(photoIcon)
                    .withIconAnchor(IconAnchor.BOTTOM)
                    .withIconSize(if (photo.id == selectedPhotoId) 1.25 else 1.0)
            }
        }
        if (options.isEmpty()) {
            return
        }

        // Annotations come back in the order of the options list.
        val annotations = manager.create(options)
        annotations.forEachIndexed { index, annotation ->
            val photo = photoPoints[index]
            photoMarkersById[photo.id] = annotation
            markersByAnnotationId[annotation.id] = photo
        }
    }

    /**
     * The old dot always goes first. None is drawn without a selection, or when the index is out
     * of range, for example index 120 after the track shrank to 100 points.
     */
    private fun updateSelectedMarker() {
        selectedMarker?.let { markerAnnotations?.delete(it) }
        selectedMarker = null
        val index = selectedIndex ?: return
        if (trackPoints.isEmpty() || index !in trackPoints.indices) return
        selectedMarker = markerAnnotations?.create(
            PointAnnotationOptions()
                .withPoint(trackPoints[index])
                .withIconImage(selectedMarkerIconId)
                .withIconSize(1.0)
                .withIconAnchor(IconAnchor.CENTER)
        )
    }

    private fun updateTrack(fitCamera: Boolean) {
        if (trackCoordinates.isEmpty()) return
        // Everything drawn before is removed, so repeated calls replace the markers rather than
        // stacking them.
        clearTrackGeometry()
        startMarker?.let { markerAnnotations?.delete(it) }
        endMarker?.let { markerAnnotations?.delete(it) }
        selectedMarker?.let { markerAnnotations?.delete(it) }
        startMarker = null
        endMarker = null
        selectedMarker = null

        // Rebuilt here as well as in setTrackData, because the style callbacks reach this path
        // without going through the setter.
        trackPoints = trackCoordinates.map { point ->
            Point.fromLngLat(point.longitude, point.latitude)
        }
        trackSource?.geometry(LineString.fromLngLats(trackPoints))
        directionSource?.geometry(LineString.fromLngLats(trackPoints))

        // Safe because the list is non-empty. A one-point track puts the start and end markers on
        // the same spot.
        val startPoint = trackPoints.first()
        val endPoint = trackPoints.last()
        markerAnnotations?.let { annotations ->
            if (showEndpointMarkers) {
                startMarker = annotations.create(
                    MarkerFactory.createLabeledMarker(context, startPoint, startMarkerIconId, StringResources.getString(2131755267))
                )
                endMarker = annotations.create(
                    MarkerFactory.createLabeledMarker(context, endPoint, endMarkerIconId, StringResources.getString(2131755265))
                )
            }
        }
        // The selection dot and photo markers are redrawn after the endpoint markers.
        updateSelectedMarker()
        refreshPhotoMarkers()
        // Fits only when asked to and when either no fit has happened yet or auto-fit is on. Style
        // reloads pass false, so they never fit.
        if ((!cameraFitted || autoFitOnUpdate) && fitCamera) {
            fitCameraToTrack()
        }
        // Fires after every successful redraw, including those caused by style switches.
        onTrackLoadedListener?.invoke()
    }

    internal fun toggleMapStyle() {
        outdoorStyle = !outdoorStyle
        // Cleared before the load starts, so setters called while it loads only store their data
        // until onStyleReloaded redraws.
        styleLoaded = false
        mapboxMap.loadStyle(mapStyle) { style -> onStyleReloaded(style) }
        styleToggleButton.setImageResource(if (outdoorStyle) 2131165491 else 2131165473)
        onMapTypeChangedListener?.invoke(outdoorStyle)
    }

    internal fun toggleTilt() {
        // Terrain is applied first, then the camera eases to the new pitch (60 or 0) over 700 ms.
        tilted = !tilted
        MapStyleUtils.applyTerrain(mapView, tilted)
        val cameraOptions = CameraOptions.Builder().pitch(pitch).build()
        mapboxMap.easeTo(
            cameraOptions,
            mapAnimationOptions { duration(700L) }
        )
        val tintResId = if (tilted) {
            2131034164
        } else {
            2131034163
        }
        // A failure while reading the colour is only logged, and the button keeps its previous
        // tint.
        try {
            val tintList: ColorStateList = ColorStateList.valueOf(context.getColor(tintResId))
            tiltButton.imageTintList = tintList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun toggleFullscreen() {
        // Needs rootLayout, outView and scrollView to have been assigned; an unassigned one throws
        // when reached.
        if (context !is AppCompatActivity) return

        rootLayout.removeView(outView)

        val parent = originalParent
        val params = outLayoutParams
        val index = originalIndex

        // Reinserted at the recorded index when all three values are known. Otherwise the view is
        // appended to the parent, or stays detached if there is no parent.
        if (parent != null && params != null && index != -1) {
            parent.addView(outView, index, params)
        } else if (parent != null) {
            parent.addView(outView, params)
        }

        // Posted to scrollView so that this fit runs after the view has been laid out in its
        // restored parent.
        scrollView.post {
            if (!cameraFitted || autoFitOnUpdate) {
                fitCameraToTrack()
            }
        }

        pendingTask?.cancel()
        pendingTask = null
        topAligned = false
        fullscreenButton.setImageResource(2131165428)
        // Compass and logo margins of 6 dp for the embedded view.
        setCameraPadding(MapStyleUtils.dpToPx(6f), MapStyleUtils.dpToPx(6f))
        fitCameraToTrack()
    }

    fun setTrackData(coordinates: List<GeoPoint>) {
        // List equality decides the reset, so passing the same coordinates again does not force a
        // refit when auto-fit is off.
        if (trackCoordinates != coordinates) {
            cameraFitted = false
        }
        trackCoordinates = coordinates
        trackPoints = coordinates.map { Point.fromLngLat(it.longitude, it.latitude) }
        // An empty track removes the line (when a style exists) and the endpoint markers;
        // updateSelectedMarker then removes the dot, because trackPoints is empty. Photo markers
        // stay.
        if (trackPoints.isEmpty()) {
            if (styleLoaded) clearTrackGeometry()
            startMarker?.let { markerAnnotations?.delete(it) }
            endMarker?.let { markerAnnotations?.delete(it) }
            startMarker = null
            endMarker = null
            updateSelectedMarker()
            return
        }
        // Before the style loads, only the camera is fitted; that sets cameraFitted, so
        // onStyleLoadedWithTrack refits only if auto-fit is on.
        if (!styleLoaded) {
            fitCameraToTrack()
            return
        }
        updateTrack(true)
    }

    fun setTrackTapSelectionEnabled(enabled: Boolean) {
        trackTapSelectionEnabled = enabled
    }

    fun setSelectedIndex(index: Int?) {
        // Clamped to the track. With 5 coordinates, 9 becomes 4 and -3 becomes 0; with no
        // coordinates, the selection is null.
        selectedIndex = if (index == null || trackCoordinates.isEmpty()) null else index.coerceIn(0, trackCoordinates.lastIndex)
        updateSelectedMarker()
    }

    fun setControlsHidden(hidden: Boolean, animated: Boolean) {
        controlsHidden = hidden
        val layout = controlsLayout
        // A running animation is cancelled, so the new one starts from the current values instead
        // of fighting it.
        layout.animate().cancel()
        val translationX = e_2.k(8).toFloat()
        if (!animated) {
            layout.alpha = if (hidden) 0f else 1f
            layout.scaleX = if (hidden) 0.98f else 1f
            layout.scaleY = if (hidden) 0.98f else 1f
            // Hidden controls sit shifted toward the right, at 98% scale and fully transparent.
            layout.translationX = if (hidden) translationX else 0f
            layout.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
            return
        }

        // Showing sets VISIBLE before fading in, so the fade can be seen. Hiding uses INVISIBLE,
        // which keeps the layout space.
        if (!hidden) {
            layout.visibility = View.VISIBLE
            layout.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .setDuration(240L)
                .setInterpolator(DecelerateInterpolator())
                .start()
        } else {
            layout.animate()
                .alpha(0f)
                .scaleX(0.98f)
                .scaleY(0.98f)
                .translationX(translationX)
                .setDuration(180L)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    // the controls may have been shown again while the animation ran
                    if (controlsHidden) {
                        controlsLayout.visibility = View.INVISIBLE
                    }
                }
                .start()
        }
    }

    /**
     * Negative values become 0. Only the compass top margin and logo bottom margin change; the
     * camera is untouched.
     */
    fun setCameraPadding(topPx: Int, bottomPx: Int) {
        val safeTop = if (topPx < 0) 0f else topPx.toFloat()
        val safeBottom = if (bottomPx < 0) 0f else bottomPx.toFloat()
        mapView.compass.marginTop = safeTop
        mapView.logo.marginBottom = safeBottom
    }

    fun setTrackPadding(top: Double, bottom: Double) {
        val safeTop = if (top < 0.0) 0.0 else top
        val safeBottom = if (bottom < 0.0) 0.0 else bottom
        // Changes under 2 on both sides are ignored to avoid refits on small layout jitter: top 96
        // to 97.5 is skipped, while 96 to 99 refits.
        if (Math.abs(topInset - safeTop) < 2.0 && Math.abs(bottomInset - safeBottom) < 2.0) return
        topInset = safeTop
        bottomInset = safeBottom
        if (trackPoints.isNotEmpty()) {
            fitCameraToTrack()
        }
    }

    internal fun fitCameraToTrack() {
        // The insets are raised to minimums, so a top inset of 40 fits with 60. When topAligned,
        // the top uses at least 160 and the bottom uses a small fixed margin.
        if (trackPoints.isEmpty()) return
        val minTop = if (topInset < 60.0) 60.0 else topInset
        val minBottom = if (bottomInset < 30.0) 30.0 else bottomInset
        val padding = if (!topAligned) {
            EdgeInsets(minTop, e_2.l(30), minBottom, e_2.l(30))
        } else {
            val alignedTopInset = if (topInset < 160.0) 160.0 else topInset
            EdgeInsets(alignedTopInset, e_2.l(30), e_2.l(10), e_2.l(30))
        }
        // Posted so the request runs after pending layout, when the view's size is known; the
        // result arrives through the callback.
        post {
            mapboxMap.cameraForCoordinates(trackPoints, CameraOptions.Builder().build(), padding, null, null) { options ->
                applyCameraOptions(options)
            }
        }
    }

    internal fun applyCameraOptions(cameraOptions: CameraOptions) {
        var finalOptions = cameraOptions
        // When not top-aligned, only centre, zoom and padding are kept, and the current pitch is
        // forced.
        if (!topAligned) {
            finalOptions = CameraOptions.Builder()
                .center(cameraOptions.getCenter())
                .zoom(cameraOptions.getZoom())
                .padding(cameraOptions.getPadding())
                .pitch(pitch)
                .build()
        }
        // The first fit jumps straight there and marks the camera as fitted; later fits animate.
        if (!cameraFitted) {
            mapboxMap.setCamera(finalOptions)
            cameraFitted = true
            return
        }
        if (topAligned) {
            mapboxMap.easeTo(finalOptions)
        } else {
            mapboxMap.easeTo(finalOptions)
        }
    }

    fun setAutoFitOnTrackDataUpdate(enabled: Boolean) {
        autoFitOnUpdate = enabled
    }

    fun setFullscreenEnabled(enabled: Boolean) {
        fullscreenEnabled = enabled
        fullscreenButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setPhotoPoints(points: List<PhotoPoint>) {
        // Photos without two location values are dropped here, and a selection whose photo is gone
        // is cleared.
        photoPoints = points.filter { (it.loc?.size ?: 0) >= 2 }
        if (selectedPhotoId != null && photoPoints.none { it.id == selectedPhotoId }) {
            selectedPhotoId = null
        }
        if (styleLoaded) {
            refreshPhotoMarkers()
        }
    }

    fun setSelectedPhotoPoint(photoPoint: PhotoPoint?) {
        // Null or an unknown photo clears the selection; the marker scales are changed in place
        // rather than rebuilt.
        selectedPhotoId = photoPoint?.id?.takeIf { id -> photoPoints.any { it.id == id } }
        updatePhotoMarkerScales()
        selectedPhotoId?.let { id ->
            val selected = photoPoints.firstOrNull { it.id == id } ?: return
            val loc = selected.loc
            if (loc == null || loc.size < 2) return
            post {
                // Centres on the photo at zoom 16 and keeps the current pitch.
                val cameraOptions = CameraOptions.Builder()
                    .center(Point.fromLngLat(loc[0].toDouble(), loc[1].toDouble()))
                    .pitch(pitch)
                    .zoom(16.0)
                    .build()
                mapboxMap.easeTo(cameraOptions)
            }
        }
    }

    private fun updatePhotoMarkerScales() {
        val manager = photoAnnotations ?: return
        if (photoMarkersById.isEmpty()) {
            return
        }
        var hasUpdates = false
        photoMarkersById.forEach { (photoId, marker) ->
            val nextScale = if (photoId == selectedPhotoId) 1.25 else 1.0
            // The stored icon-size is read back. A missing value is null, which differs from
            // either scale, so it gets written.
            val currentScale = marker.jsonObject["icon-size"]?.asString?.toDouble()
            if (currentScale != nextScale) {
                marker.jsonObject.addProperty("icon-size", nextScale)
                hasUpdates = true
            }
        }
        // Changed markers are sent in one update call, and only when at least one scale changed.
        if (hasUpdates) {
            manager.update(photoMarkersById.values.toList())
        }
    }

    fun setShowEndpointMarkers(show: Boolean) {
        showEndpointMarkers = show
        // Redraws with a fit, so the markers appear or vanish at once when a track is shown.
        if (styleLoaded && trackCoordinates.isNotEmpty()) {
            updateTrack(true)
        }
    }

    fun setControlsTopAligned(topMargin: Int) {
        // The cast assumes FrameLayout layout params and throws otherwise. A negative top margin
        // becomes 0, and the bottom margin is 10 px.
        controlsLayout.layoutParams = (controlsLayout.layoutParams as LayoutParams).apply {
            gravity = Gravity.END or Gravity.TOP
            this.topMargin = if (topMargin >= 0) topMargin else 0
            bottomMargin = 10
        }
    }

    /** Keeps the compass and logo clear of overlays: [setCameraPadding] in pixels. */
    fun setControlsMargins(topPx: Int, bottomPx: Int) = setCameraPadding(topPx, bottomPx)

    /** The track's padding from the top and bottom edges when the camera fits it: [setTrackPadding]. */
    fun setCameraPadding(top: Double, bottom: Double) = setTrackPadding(top, bottom)

    /** Places the compass and logo: [setCameraPadding] in pixels. */
    fun setControlsPosition(topPx: Int, bottomPx: Int) = setCameraPadding(topPx, bottomPx)

    /** The track's fit padding in pixels: [setTrackPadding]. */
    fun setControlsOffset(topPx: Int, bottomPx: Int) = setTrackPadding(topPx.toDouble(), bottomPx.toDouble())
}
