/*
 * Shows the user's visited regions. Each FootprintUiState from the view model goes through
 * renderState. That fills the sheet's year list and writes four GeoJSON feature sets into the
 * style sources that loadStyleLayers creates. It also places marker views for cities without a
 * boundary and moves the camera when the target changes. Style loading, camera and idle events,
 * clicks and the sheet's layout are handled by helper objects. Those helpers call back into the
 * public fields and methods here. The flags isAnimating, cameraApplied, isUserMoving and
 * mapGeneration are shared with the camera callbacks.
 */
package app.trail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.binding.FootprintBinding
import app.boundary.CallbackExecutor
import app.geo.BoundaryBounds
import app.map.search.SearchAdapter
import app.map2.TitledFragment
import app.model.VisitedCity
import app.res.StringResources
import app.tasks.FailureLogTask
import app.update.MapViewUiTask
import com.bumptech.glide.e_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.gestures.gestures
import com.velvefen.hikely.R
import maps.plugin.StyleLoadTask
import java.time.ZoneId

/**
 * The footprint map: visited cities or countries drawn on the map, listed by year in the bottom
 * sheet; a tapped region is outlined and the camera moves to it.
 */
class ExploreFragment : TitledFragment<FootprintBinding>() {
    lateinit var viewModel: FootprintViewModel
    lateinit var sheetBehavior: BottomSheetBehavior<View>
    /**
     * The latest state given to renderState; refresh and onMapChanged draw from it, even after it
     * arrived while no view existed.
     */
    var uiState = FootprintUiState()
    /**
     * Set by SheetLayoutListener; false keeps the list invisible in updateSheet.
     */
    var sheetReady = false
    var isStyleLoaded = false
    /**
     * Raised by every focus call; its new value goes with the options to CameraCallback.
     */
    var mapGeneration = 0
    /**
     * Set by focus before a camera move; while it is true, onMapChanged doesn't count camera
     * changes as the user's.
     */
    var isAnimating = false
    /**
     * Picks which CameraCallback form focus uses, and whether focus clears isAnimating before
     * calling it.
     */
    var cameraApplied = false
    /**
     * Set by onMapChanged for any camera change made while no focus move is running.
     */
    var isUserMoving = false
    /**
     * Target of the last render; focus runs only when a state brings a different target, so
     * rendering the same state again leaves the camera where the user put it.
     */
    private var focusedTarget: BoundaryBounds? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so a fragment recreated after a configuration change gets the
        // same view model and state back.
        viewModel = ViewModelProvider(this)[FootprintViewModel::class.java]
        // The page's data is asked for once, when its view model is new
        if (viewModel.state.value?.mapState == MapState.LOADING_DATA) viewModel.load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.fragment_explore, container, false)
        // Stored before onViewCreated, which reads binding with !!.
        binding = FootprintBinding.bind(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        sheetBehavior = BottomSheetBehavior.from(binding.sheet)
        binding.header.setOnClickListener(ActionClickListener2(this, 3))
        binding.infoButton.setOnClickListener(ActionClickListener2(this, 2))
        binding.countryButton.setOnClickListener(ActionClickListener2(this, 4))
        binding.cityButton.setOnClickListener(ActionClickListener2(this, 5))
        val map = binding.mapView.getMapboxMap()
        // One listener takes both camera-change and idle events.
        val listener = MapIdleListener(this)
        map.subscribeCameraChanged(listener)
        map.subscribeMapIdle(listener)
        // The style loads asynchronously; until it does, renderState leaves the map sources alone.
        map.loadStyle(Style.OUTDOORS, StyleLoadTask(3, this))
        // A tap selects the smallest region drawn around the tapped point
        binding.mapView.gestures.addOnMapClickListener { point -> MapViewUiTask(null, this, point, 5).run(); true }
        // The sheet takes half the page once the page has its height.
        view.post(FailureLogTask(22, this))
        // Cities under the years of their first visit; a tapped one is selected
        binding.regionList.adapter = SearchAdapter(::firstVisit, ViewModelCallback(this, 2))
        // Callback kind 0 renders every published state. The observer is tied to the view's
        // lifecycle, so a new view receives the latest state again.
        val render = ViewModelCallback(this, 0)
        viewModel.state.observe(viewLifecycleOwner) { render(it) }
    }

    /** Shows the sheet's list once it has its size; an empty ready state is rendered again then. */
    fun updateSheet() {
        val binding = binding ?: return
        // INVISIBLE, not GONE, so the content keeps its place in the layout while it waits.
        binding.sheetContent.visibility = if (sheetReady) View.VISIBLE else View.INVISIBLE
        if (sheetReady) ViewModelCallback(this, 1).invoke(null)
    }

    fun renderState(state: FootprintUiState) {
        // Stored before the binding check, so a state that arrives without a view is drawn later
        // by refresh.
        uiState = state
        val binding = binding ?: return
        binding.cityButton.isSelected = state.selectedScope == ScopeType.CITY
        binding.countryButton.isSelected = state.selectedScope == ScopeType.COUNTRY
        binding.statusText.text = when (state.mapState) {
            // READY and LIST_ONLY both show the count of active regions, e.g. 12; all loading
            // stages share one text.
            MapState.READY, MapState.LIST_ONLY -> StringResources.formatString(R.string.explore_region_count, state.activeRegions.size)
            MapState.LOAD_FAILED -> StringResources.getString(R.string.explore_load_failed)
            else -> StringResources.getString(R.string.explore_loading)
        }
        val adapter = binding.regionList.adapter as SearchAdapter
        @Suppress("UNCHECKED_CAST")
        val rows = adapter.rows as ArrayList<CityListItem>
        rows.clear()
        for ((year, cities) in state.yearSections) {
            rows.add(YearHeader(year))
            cities.mapTo(rows) { City(it) }
        }
        adapter.data = state.selectedRegionId
        // Every row is redrawn, since the whole list was replaced.
        adapter.notifyDataSetChanged()
        val style = binding.mapView.getMapboxMap().getStyleDeprecated()
        // The map part waits until isStyleLoaded is set and a style exists; until then only the
        // list and the texts change.
        if (isStyleLoaded && style != null) {
            setSource(style, "footprint-overview-source", state.overviewFeatures)
            setSource(style, "footprint-label-source", state.labelFeatures)
            setSource(style, "footprint-detail-source", state.detailFeatures)
            setSource(style, "footprint-selected-source", state.selectedFeatures)
            // Markers are rebuilt from the same state, so they match the sources.
            applyFallbackCities(state.fallbackCities)
        }
        val target = state.cameraTarget
        if (target != null && target != focusedTarget) focus(target)
        focusedTarget = target
    }

    /** A region row's subtitle: the day the city was first visited, or nothing when that is unknown. */
    private fun firstVisit(city: Any?): CharSequence =
        viewModel.parseInstant((city as VisitedCity).firstLitAt)?.atZone(ZoneId.systemDefault())?.toLocalDate()?.toString() ?: ""

    /** Moves the camera onto [bounds]: set at once the first time, eased afterwards. */
    private fun focus(bounds: BoundaryBounds) {
        val map = binding!!.mapView.getMapboxMap()
        // Pre-increment, so the first focus hands on 1.
        val generation = ++mapGeneration
        isAnimating = true
        val corners = listOf(
            Point.fromLngLat(bounds.minLongitude, bounds.minLatitude),
            Point.fromLngLat(bounds.maxLongitude, bounds.maxLatitude)
        )
        val padding = e_2.f(48, this).toDouble()
        // Computes the camera that fits the corner box inside the padding on all four sides, then
        // hands it to the callback.
        map.cameraForCoordinates(corners, CameraOptions.Builder().build(), EdgeInsets(padding, padding, padding, padding), null, null) { options ->
            if (cameraApplied) {
                isAnimating = false
                CameraCallback(generation, 0, this).invoke(options)
            } else {
                CameraCallback(this, generation).invoke(options)
            }
        }
    }

    /** The camera moved: a move not started by the page is the user's; the city markers follow the map. */
    fun onMapChanged() {
        // Moves started by focus run with isAnimating set, so only other moves mark the user as
        // moving.
        if (!isAnimating) isUserMoving = true
        // Markers are views placed at screen pixels, so every camera change has to place them
        // again.
        applyFallbackCities(uiState.fallbackCities)
    }

    /** Cities without a boundary are marked by a dot with their name at their location. */
    fun applyFallbackCities(cities: List<VisitedCity>) {
        val binding = binding ?: return
        val layer = binding.markerLayer
        // All markers are rebuilt on each call, so none keeps an old position.
        layer.removeAllViews()
        val map = binding.mapView.getMapboxMap()
        for (city in cities) {
            // loc holds longitude then latitude; an array with fewer than two values is skipped.
            if (city.loc.size < 2) continue
            // The city's screen pixel for the current camera; the label's top-left corner is moved
            // there.
            val pixel = map.pixelForCoordinate(Point.fromLngLat(city.loc[0], city.loc[1]))
            layer.addView(TextView(requireContext()).apply {
                text = "● " + city.name
                translationX = pixel.x.toFloat()
                translationY = pixel.y.toFloat()
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /** Adds the footprint sources (empty until a state arrives) and their layers to the style. */
    fun loadStyleLayers(style: Style) {
        for (name in listOf("overview", "label", "detail", "selected")) {
            // Sources start as the empty collection, so the layers can point at them before any
            // state arrives.
            style.addStyleSource("footprint-$name-source", e_2.D(mapOf("type" to "geojson", "data" to EMPTY)))
        }
        val accent = "#F29534"
        // Layers added with no position stack in call order: the fill is lowest, then the thin
        // detail lines, then the thick selected outline, with the labels on top.
        style.addStyleLayer(e_2.D(mapOf("id" to "footprint-overview", "type" to "fill", "source" to "footprint-overview-source",
            "paint" to mapOf("fill-color" to accent, "fill-opacity" to 0.35))), null)
        style.addStyleLayer(e_2.D(mapOf("id" to "footprint-detail", "type" to "line", "source" to "footprint-detail-source",
            "paint" to mapOf("line-color" to accent, "line-width" to 1.0))), null)
        style.addStyleLayer(e_2.D(mapOf("id" to "footprint-selected", "type" to "line", "source" to "footprint-selected-source",
            "paint" to mapOf("line-color" to accent, "line-width" to 3.0))), null)
        style.addStyleLayer(e_2.D(mapOf("id" to "footprint-label", "type" to "symbol", "source" to "footprint-label-source",
            "layout" to mapOf("text-field" to listOf("get", "name")))), null)
    }

    /** Draws the current state again. */
    override fun refresh() {
        renderState(uiState)
    }

    private fun setSource(style: Style, id: String, features: FeatureCollection) {
        // The whole feature collection replaces the source's data as one JSON string.
        style.setStyleSourceProperty(id, "data", e_2.D(features.toJson()))
    }

    companion object {
        /**
         * A feature collection with no features.
         */
        private const val EMPTY = "{\"type\":\"FeatureCollection\",\"features\":[]}"

        /** The signed-in user's id; empty while no one is signed in. */
        @JvmStatic
        fun currentTrailJson(): String = CallbackExecutor.getUserId()
    }
}
