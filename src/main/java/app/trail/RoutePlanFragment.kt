/*
 * Hosts the planner's map and buttons. Map taps go through addWaypoint, which updates the view
 * model's uiState and asks it for the new leg. The observer on uiState hands each state to
 * TrailInfoBinder. render draws the route into a line source and a point source that setupStyle
 * creates on each loaded style. scheduleRouteUpdate runs elevationSampler in the view's lifecycle
 * scope, one job at a time. routeData, autoFollow and selectedIndex are shared with those helper
 * objects.
 */
package app.trail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.RoutePlanBinding
import app.map2.TerrainStyleListener
import com.bumptech.glide.e_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.gestures
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The route planner: each tap on the map adds a waypoint and the leg to it; the buttons edit the
 * route through ActionClickListener, and every published state is bound by TrailInfoBinder.
 */
class RoutePlanFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; late callbacks check it before use.
     */
    var binding: RoutePlanBinding? = null
    /**
     * Delegated viewModels scopes it to this fragment, so the route survives a configuration
     * change.
     */
    val viewModel: RoutePlanViewModel by viewModels()

    /** The last state bound to the views. */
    var routeData = RoutePlanningUiState()

    /** Whether the outdoor style is shown (false: satellite). */
    var autoFollow = true

    /** The route revision the elevation was last scheduled for. */
    var selectedIndex = -1
    /**
     * The pending elevation job; replaced by each schedule call and cancelled when the view goes.
     */
    private var routeUpdate: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = RoutePlanBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending elevation run before binding is cleared.
        routeUpdate?.cancel()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!
        b.mapView.getMapboxMap().loadStyle(STYLE_OUTDOORS, StyleLoadedListener(this, 0))
        b.mapView.gestures.addOnMapClickListener { point ->
            addWaypoint(point)
            true
        }
        // A button's index in this list is the action code ActionClickListener receives, snap 0
        // through back 12. Reordering the list changes what each button does.
        listOf(
            b.snapButton, b.undoButton, b.redoButton, b.returnButton, b.reverseButton, b.closeButton,
            b.fitButton, b.styleButton, b.activityTypeButton, b.saveButton, b.shareButton, b.locateButton,
            b.backButton,
        ).forEachIndexed { action, button -> button.setOnClickListener(ActionClickListener(this, action)) }
        b.clearButton.setOnClickListener { clearRoute() }
        // Each published state goes to TrailInfoBinder kind 1 on this page, only while the view's
        // lifecycle is active.
        viewModel.uiState.observe(viewLifecycleOwner) { TrailInfoBinder(this, 1).invoke(it) }
        checkConnectivity()
    }

    /** A new waypoint at [point]; from the second one on, the leg from the previous one is fetched. */
    fun addWaypoint(point: Point) {
        val state = viewModel.currentState()
        // No new points while a leg is being fetched or after the loop is closed.
        if (state.isLoading || state.isClosed) return
        val previous = state.waypoints.lastOrNull()
        // A new edit drops the undone edits, so redo can't put a leg back onto a route that has
        // changed since.
        viewModel.redoStack.clear()
        // The waypoint is published at once; its leg is added later through SegmentAppendAction.
        viewModel.uiState.setValue(viewModel.updateFlags(state.copy(waypoints = state.waypoints + Waypoint(point))))
        // Example: with waypoints A and B, a tap at C fetches the leg B to C; the first tap has no
        // leg, so only onRouteChanged runs.
        if (previous != null) {
            viewModel.appendSegment(previous.point, point, SegmentAppendAction(viewModel, 0))
        } else {
            viewModel.onRouteChanged()
        }
    }

    /** Drops every waypoint and leg; undone legs go too. */
    fun clearRoute() {
        val state = viewModel.currentState()
        // An empty route is left as it is, and its revision is not raised.
        if (state.waypoints.isEmpty()) return
        viewModel.redoStack.clear()
        viewModel.uiState.setValue(
            viewModel.updateFlags(
                state.copy(waypoints = emptyList(), segments = emptyList(), isClosed = false, routeRevision = state.routeRevision + 1)
            )
        )
        viewModel.onRouteChanged()
    }

    /** The route's line and waypoint sources and layers on a newly loaded [style]. */
    fun setupStyle(style: Style) {
        // Sources and layers are added only when missing, so calling this again on the same style
        // adds no duplicates.
        for ((id, data) in listOf(LINE_SOURCE to EMPTY, POINT_SOURCE to EMPTY)) {
            if (!style.styleSourceExists(id)) style.addStyleSource(id, e_2.D(mapOf("type" to "geojson", "data" to data)))
        }
        if (!style.styleLayerExists(LINE_SOURCE)) {
            style.addStyleLayer(
                e_2.D(mapOf("id" to LINE_SOURCE, "type" to "line", "source" to LINE_SOURCE, "line-color" to "#2E7DF6", "line-width" to 5.0)),
                null,
            )
        }
        if (!style.styleLayerExists(POINT_SOURCE)) {
            style.addStyleLayer(
                e_2.D(mapOf("id" to POINT_SOURCE, "type" to "circle", "source" to POINT_SOURCE, "circle-color" to "#FFFFFF", "circle-radius" to 6.0)),
                null,
            )
        }
    }

    /** Draws [ui]'s route line and waypoints on the map's style, once one is loaded. */
    fun render(ui: RoutePlanningUiState) {
        // Nothing is drawn without a view or before a style has loaded; a later state draws the
        // route again.
        val map = binding?.mapView?.getMapboxMap() ?: return
        val style = map.style ?: return
        val path = ui.routePoints()
        // A line needs two points; with fewer, the line source is emptied, so a single waypoint
        // shows only its circle.
        val line = if (path.size >= 2) FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(path))).toJson() else EMPTY
        val points = FeatureCollection.fromFeatures(ui.waypoints.map { Feature.fromGeometry(it.point) }).toJson()
        style.setStyleSourceProperty(LINE_SOURCE, "data", e_2.D(line))
        style.setStyleSourceProperty(POINT_SOURCE, "data", e_2.D(points))
    }

    fun drawRoute(ui: RoutePlanningUiState) = render(ui)

    /** After a style change the terrain's elevations may differ, so they are sampled again. */
    fun refreshMap() = scheduleRouteUpdate()

    /** Samples the route's elevation from the terrain once the map has settled; a newer call replaces it. */
    fun scheduleRouteUpdate() {
        routeUpdate?.cancel()
        // Launched in the view's lifecycle scope, so it ends with the view as well.
        routeUpdate = viewLifecycleOwner.lifecycleScope.launch { elevationSampler(this@RoutePlanFragment) }
    }

    /** Marks a button usable when [enabled] and shows it as switched on when [active]. */
    fun styleButton(button: View, enabled: Boolean, active: Boolean) {
        button.isEnabled = enabled
        // Disabled buttons are dimmed to 45% opacity.
        button.alpha = if (enabled) 1.0f else 0.45f
        button.isSelected = active
    }

    /** Zooms to [zoom] around the last waypoint, or around the map's centre when there is none. */
    fun zoomTo(zoom: Double, animate: Boolean) {
        val map = binding!!.mapView.getMapboxMap()
        // Example: with no waypoints the camera keeps its centre and only the zoom changes.
        val center = routeData.waypoints.lastOrNull()?.point ?: map.cameraState.center
        val camera = CameraOptions.Builder().center(center).zoom(zoom).build()
        // Eased over 500 ms when animate is true, otherwise set at once.
        if (animate) map.easeTo(camera, MapAnimationOptions.mapAnimationOptions { duration(500L) }) else map.setCamera(camera)
    }

    /** Back: a route that can be saved is offered to the editor first; otherwise the planner closes. */
    fun handleDefaultClick() {
        // With nothing worth keeping, the planner closes without asking.
        if (!routeData.canSave) {
            D4.LeaveScreen(this).invoke()
            return
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.route_plan_leave_title)
            .setMessage(R.string.route_plan_leave_message)
            .setPositiveButton(R.string.route_plan_edit, DialogClickListener(0, this))
            .setNegativeButton(R.string.route_plan_leave, DialogClickListener(2, D4.LeaveScreen(this)))
            .show()
    }

    /** Without a network the planner can't fetch legs: the user is asked to connect and retry. */
    fun checkConnectivity() {
        // Called once from onViewCreated; while connected, the page opens without a dialog.
        if (e_2.n().connected) return
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.route_plan_offline_title)
            .setMessage(R.string.route_plan_offline_message)
            .setPositiveButton(R.string.page_retry, DialogClickListener(1, this))
            .setNegativeButton(R.string.route_plan_leave, DialogClickListener(2, D4.LeaveScreen(this)))
            .show()
    }

    companion object {
        private const val STYLE_OUTDOORS = "mapbox://styles/mapbox/outdoors-v12"
        private const val LINE_SOURCE = "route-plan-line"
        private const val POINT_SOURCE = "route-plan-points"
        /**
         * The start data for both sources, and the line source's data whenever the route has fewer
         * than two points.
         */
        private const val EMPTY = """{"type":"FeatureCollection","features":[]}"""

        /** Terrain on every style, so the planner can read elevations along the route. */
        fun applyStyleDefaults(style: Style) = TerrainStyleListener(true).onStyleLoaded(style)
    }
}
