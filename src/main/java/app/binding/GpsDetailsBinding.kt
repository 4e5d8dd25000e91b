/*
 * Takes views from two sources. Twelve views come in through the constructor, and the rest are
 * found by id under root when the object is built, so root must already contain them. altitudeText
 * is no lookup but another name for a constructor view.
 */
package app.binding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.velvefen.hikely.R

/** Views of the GPS details sheet (layout gps_details_sheet), looked up by GpsDetailsSheet. */
class GpsDetailsBinding(
    val root: LinearLayout,
    val closeButton: View,
    val copyButton: View,
    val progressBar: ProgressBar,
    val timeText: TextView,
    val accuracyRow: View,
    val accuracyText: TextView,
    val heightText: TextView,
    val heightRow: View,
    val speedText: TextView,
    val elevationText: TextView,
    val headingText: TextView,
) {
    // The views StateBinder fills with the live readings.
    val locationText: TextView = root.findViewById(R.id.gps_location)
    val locationContainer: View = root.findViewById(R.id.gps_location_row)
    val coordinateText: TextView = root.findViewById(R.id.gps_coordinate)
    /** The altitude is the elevation row, which the copied details read too. */
    val altitudeText: TextView = elevationText
    val batteryText: TextView = root.findViewById(R.id.gps_battery)
    val sunriseText: TextView = root.findViewById(R.id.gps_sunrise)
    val sunsetText: TextView = root.findViewById(R.id.gps_sunset)
    /**
     * Found under root like the other readings, not passed in.
     */
    val actionButton: View = root.findViewById(R.id.gps_action)
}
