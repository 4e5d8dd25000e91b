/*
 * Gives RoutePlanFragment the route planner's map, overlay controls and figure texts as typed
 * properties. The constructor takes an already inflated root, and each property resolves its id in
 * its initializer, in declaration order. A missing id or a view of the wrong type therefore makes
 * construction throw, not a later use.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.maps.MapView
import com.velvefen.hikely.R

/** Views of the route planner page (R.layout.fragment_route_plan) that RoutePlanFragment keeps. */
class RoutePlanBinding(val root: View) {
    val mapView: MapView = root.findViewById(R.id.route_plan_map)
    val loadingView: View = root.findViewById(R.id.route_plan_loading)
    val backButton: View = root.findViewById(R.id.route_plan_back)
    val styleButton: FloatingActionButton = root.findViewById(R.id.route_plan_style)
    val fitButton: View = root.findViewById(R.id.route_plan_fit)
    val locateButton: View = root.findViewById(R.id.route_plan_locate)
    val activityTypeButton: MaterialButton = root.findViewById(R.id.route_plan_activity_type)
    val distanceText: TextView = root.findViewById(R.id.route_plan_distance)
    val timeText: TextView = root.findViewById(R.id.route_plan_time)
    val elevationText: TextView = root.findViewById(R.id.route_plan_elevation)
    val snapButton: MaterialButton = root.findViewById(R.id.route_plan_snap)
    val undoButton: MaterialButton = root.findViewById(R.id.route_plan_undo)
    val redoButton: MaterialButton = root.findViewById(R.id.route_plan_redo)
    val returnButton: MaterialButton = root.findViewById(R.id.route_plan_return)
    val reverseButton: MaterialButton = root.findViewById(R.id.route_plan_reverse)
    val closeButton: MaterialButton = root.findViewById(R.id.route_plan_close)
    val clearButton: MaterialButton = root.findViewById(R.id.route_plan_clear)
    val saveButton: MaterialButton = root.findViewById(R.id.route_plan_save)
    val shareButton: MaterialButton = root.findViewById(R.id.route_plan_share)

    companion object {
        // inflate returns parent when attach is true, so root is then the parent and every lookup
        // searches all of it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            RoutePlanBinding(inflater.inflate(R.layout.fragment_route_plan, parent, attach))
    }
}
