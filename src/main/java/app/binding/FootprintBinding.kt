/*
 * Finds the footprint page's views once, by id under root, when the object is built. bind only
 * wraps the constructor, so each binding holds the views of the root given to it.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.maps.MapView
import com.velvefen.hikely.R

/** Views of the footprint map page (R.layout.fragment_explore): the map, the header above the region sheet and the sheet's content. */
class FootprintBinding(val root: View) {
    val mapView: MapView = root.findViewById(R.id.explore_map)
    /**
     * The view under this id must be a FrameLayout.
     */
    val markerLayer: android.widget.FrameLayout = root.findViewById(R.id.explore_markers)
    /**
     * The header and the sheet content use trail_sheet ids, while the sheet itself uses an explore
     * id.
     */
    val header: View = root.findViewById(R.id.trail_sheet_header)
    val sheet: View = root.findViewById(R.id.explore_sheet)
    val sheetContent: View = root.findViewById(R.id.trail_sheet_content)
    val statusText: TextView = root.findViewById(R.id.explore_status)
    /**
     * The city and country buttons are TextViews, so callers can set their labels.
     */
    val cityButton: TextView = root.findViewById(R.id.explore_city_button)
    val countryButton: TextView = root.findViewById(R.id.explore_country_button)
    val infoButton: View = root.findViewById(R.id.explore_info_button)
    val regionList: RecyclerView = root.findViewById(R.id.explore_region_list)

    companion object {
        fun bind(view: View) = FootprintBinding(view)
    }
}
