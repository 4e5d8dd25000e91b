package app.binding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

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
)
