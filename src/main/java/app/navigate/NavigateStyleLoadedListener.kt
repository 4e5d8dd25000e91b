/*
 * Runs after a map style loads, in two modes. Mode 0 is the first load: it applies the activity's
 * style setup, registers the marker and arrow images under fixed ids, marks the map as loaded and
 * applies the last known location. Any other mode follows a style switch made by
 * NavigateCheckedListener: it reapplies the style setup and then asks the map for its style again
 * through a TerrainStyleListener built from the activity's navigation flag.
 */
package app.navigate

import android.graphics.BitmapFactory
import com.mapbox.maps.Style
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R
import app.map2.TerrainStyleListener
import maputil.MapStyleUtils as TrailMapUtils

class NavigateStyleLoadedListener(
    val activity: NavigateActivity,
    val mode: Int,
) : Style.OnStyleLoaded {

    override fun onStyleLoaded(style: Style) {
        when (mode) {

            // Setup map for navigation
            0 -> {
                // Setup map style
                activity.setupMapStyle(style)
                val context = activity.applicationContext

                // Start marker
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_trail_start)?.let {
                    style.addImage("start_marker_icon", it)
                }

                // End marker
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_trail_end)?.let {
                    style.addImage("end_marker_icon", it)
                }

                // Point marker
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_trail_point)?.let {
                    style.addImage("point_marker_icon", it)
                }

                // Nav marker
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_trail_nav)?.let {
                    style.addImage("nav_marker_icon", it)
                }

                // Milestone marker
                activity.createMarkerBitmap(activity.getColor(R.color.primary))?.let {
                    style.addImage("milestone_marker_icon", it)
                }

                // Finished milestone marker
                activity.createMarkerBitmap(activity.getColor(R.color.success))?.let {
                    style.addImage("finished_milestone_marker_icon", it)
                }

                // Set arrow icon
                TrailMapUtils.addDirectionArrowImage(style, context, "direction_arrow_icon")

                // Map has loaded
                activity.hasMapLoaded = true

                // Refresh the last location
                activity.applyLastLocation()
            }

            // Change map style
            else -> {
                // Setup map style
                activity.setupMapStyle(style)
                // Add layers
                activity.binding.mapView.mapboxMap.getStyle(TerrainStyleListener(activity.isNavigating))
            }


        }
    }
}
